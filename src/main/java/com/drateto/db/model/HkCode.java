/*
 * A type and code pair that Android can pass through a Parcel. writeToParcel writes type and then
 * code, and CREATOR rebuilds an instance through the Parcel constructor.
 */
package com.drateto.db.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 港股代號模型
 * 用於儲存港股代碼與類型資訊
 */
public final class HkCode implements Parcelable {
  public String type;
  public String code;


  public HkCode() {
  }

  @Override
  public String toString() {
    return "HkCodes{"+
      "type='" + type + '\'' +
      ", code='" + code + '\'' +
      '}';
  }

  @Override
  public int describeContents() {
    return 0;
  }

  @Override
  public void writeToParcel(Parcel to, int i) {
    to.writeString(type);
    to.writeString(code);
  }
  /**
   * Must read in the same order writeToParcel writes, type and then code, or the two fields swap.
   */
  protected HkCode(Parcel from) {
    type = from.readString();
    code = from.readString();
  }
  public static final Parcelable.Creator<HkCode> CREATOR = new Parcelable.Creator<HkCode>() {
    public HkCode createFromParcel(Parcel in) {
      return new HkCode(in);
    }

    public HkCode[] newArray(int size) {
      return new HkCode[size];
    }
  };
}
