/*
 * Sign-in states keyed by codes -2 to 2, each with a name and a separate toast text; there is no
 * lookup method, so turning a code back into a constant means scanning values().
 */
package com.belnevik.danjuan.model.enumtype;

public enum EarlySignStatus
{
  NONE(-2, "未签到", "未签到"),
  SLEEPTIME(-1, "请睡觉", "请睡觉"),
  UNSIGN(0, "缺勤", "已缺勤"),
  EARLY(1, "早起", "已签到"),
  LATE(2, "迟到", "已签到");

  private int code;
  private String name;
  /**
   * Short message text per state; EARLY and LATE share the same toast while their names differ.
   */
  private String toast;

  private EarlySignStatus(int code, String name, String toast) {
    this.code = code;
    this.name = name;
    this.toast = toast;
  }

  public int getCode() {
    return this.code;
  }

  public String getName() {
    return this.name;
  }

  public String getToast() {
    return this.toast;
  }

  public String toString() {
    return String.valueOf(this.code);
  }
}
