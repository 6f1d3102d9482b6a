/*
 * Third-party login channels keyed by codes 0 to 4 with a source name; getAccountTypeByCode maps
 * codes back and toString prints the code.
 */
package com.belnevik.danjuan.model.enumtype;

public enum LoginType
{
  NONE(0, "none"), 
  QQ(1, "qq"), 
  WECHAT(2, "wechat"), 
  /**
   * The constant is WEIBO but its source name is "sina", so code comparing source names must use
   * that string.
   */
  WEIBO(3, "sina"), 
  FASTLOGIN(4, "fastLogin");

  private int mCode;
  private String mSourceName;

  private LoginType(int code, String name) {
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
   * Unknown codes, including 0, fall to the default and return NONE.
   */
  public static LoginType getAccountTypeByCode(int code) {
    LoginType accountType = NONE;
    switch (code) {
    case 1:
      accountType = QQ;
      break;
    case 2:
      accountType = WECHAT;
      break;
    case 3:
      accountType = WEIBO;
      break;
    case 4:
      accountType = FASTLOGIN;
      break;
    default:
      accountType = NONE;
    }

    return accountType;
  }

  public String toString() {
    return String.valueOf(this.mCode);
  }
}
