/*
 * Message categories keyed by codes 0 to 5 with a label; byCode scans values() and toString prints
 * the code.
 */
package com.belnevik.danjuan.model.enumtype;

public enum MessageType
{
  ALL(0, "全部"),
  SYSTEM(1, "系统消息"),
  NOTICE(2, "通知消息"),
  USER(3, "用户消息"),
  BUSNIESS(4, "业务消息"),
  AUTH(5, "协助验证");
  private int mCode;
  private String mSourceName;

  private MessageType(int code, String name) {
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
   * Unmatched codes fall back to ALL rather than a separate unknown constant, so byCode(9) and
   * byCode(0) both return ALL.
   */
  public static MessageType byCode(int code) {
    for (MessageType item:values()){
      if (item.getCode() == code){
        return item;
      }
    }
    return ALL;
  }

  public String toString() {
    return String.valueOf(this.mCode);
  }
}
