/*
 * Friend visibility flag with codes 0 and 1 plus NONE at -1; fromCode scans values() and returns
 * NONE for any unmatched code, such as 2.
 */
package com.belnevik.danjuan.model.enumtype;

public enum FriendVisibleStatus
{
  NONE(-1, "none"), 
  INVISIBLE(0, "不可见"),
  VISIBLE(1, "可见");
  private int code;
  private String name;

  private FriendVisibleStatus(int code, String name) {
    this.code = code;
    this.name = name;
  }

  public int getCode() {
    return this.code;
  }

  public String getName() {
    return this.name;
  }

  public static FriendVisibleStatus fromCode(int code) {
    for (FriendVisibleStatus item : values()) {
      if (item.getCode() == code) {
        return item;
      }
    }
    return NONE;
  }

  /**
   * Prints the numeric code, so NONE renders as "-1".
   */
  public String toString() {
    return String.valueOf(this.code);
  }
}
