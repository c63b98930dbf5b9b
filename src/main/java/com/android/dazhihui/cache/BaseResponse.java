package com.android.dazhihui.cache;

/** One reply of a server: a ResponseMessage from the trade server, a PacketResponse from the quote server. */
public class BaseResponse {
}
