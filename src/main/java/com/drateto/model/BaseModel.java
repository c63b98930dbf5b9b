package com.drateto.model;

/**
 * 基礎資料模型基類
 */
public class BaseModel {

}
