/*
 * Client device platforms keyed by codes 0 to 3 with a lowercase source name; getDeviceTypeByCode
 * maps a code back and toString prints the code.
 */
package com.belnevik.danjuan.model.enumtype;

public enum DeviceType
{
  NONE(0, "none"), 
  ANDROID(1, "android"), 
  IOS(2, "ios"), 
  PC(3, "pc");

  private int mCode;
  private String mSourceName;

  private DeviceType(int code, String name) {
    this.mCode = code;
    this.mSourceName = name;
  }

  public int getCode() {
    return this.mCode;
  }

  public String getSourceName() {
    return this.mSourceName;
  }

  /**
   * Only 1 to 3 have cases; 0 and any other value, such as 9 or -1, end in the default and give
   * NONE.
   */
  public static DeviceType getDeviceTypeByCode(int code) {
    DeviceType type = NONE;
    switch (code) {
    case 1:
      type = ANDROID;
      break;
    case 2:
      type = IOS;
      break;
    case 3:
      type = PC;
      break;
    default:
      type = NONE;
    }

    return type;
  }

  public String toString() {
    return String.valueOf(this.mCode);
  }
}
