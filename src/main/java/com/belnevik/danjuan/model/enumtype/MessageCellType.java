/*
 * Message cell kinds keyed by codes 0 to 3 with a label; getMessageCelTypeByCode maps a code back
 * and toString prints the code.
 */
package com.belnevik.danjuan.model.enumtype;

public enum MessageCellType
{
  NONE(0, "未知"),
  TEXT_ONLY(1, "纯文本类型"),
  SUPPORT_PASS(2, "协助通过类型"),
  FRIEND_ADD(3, "添加朋友类型");

  private int mCode;
  private String mSourceName;

  private MessageCellType(int code, String name) {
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
   * Switch-based lookup; a value outside 1 to 3, such as 0 or 4, returns NONE, and a new constant
   * needs its own case here.
   */
  public static MessageCellType getMessageCelTypeByCode(int code) {
    MessageCellType celType = NONE;
    switch (code) {
    case 1:
      celType = TEXT_ONLY;
      break;
    case 2:
      celType = SUPPORT_PASS;
      break;
    case 3:
      celType = FRIEND_ADD;
      break;
    default:
      celType = NONE;
    }

    return celType;
  }

  public String toString() {
    return String.valueOf(this.mCode);
  }
}
