/*
 * Ranking periods (day, week, month, total, year) keyed by codes 1 to 5, with 0 as the unknown
 * entry and a label for each; getTypeByCode maps a code back and toString prints the code.
 */
package com.belnevik.danjuan.model.enumtype;

public enum EarlySignRankType
{
  RANK_TYPE_NONE(0, "未知"), 
  RANK_TYPE_DAY(1, "日排行"), 
  RANK_TYPE_WEEK(2, "周排行"), 
  RANK_TYPE_MONTH(3, "月排行"), 
  RANK_TYPE_SUM(4, "总排行"), 
  RANK_TYPE_YEAR(5, "年排行");

  private int mCode;
  private String mSourceName;

  private EarlySignRankType(int code, String name) {
    this.mCode = code;
    this.mSourceName = name;
  }

  public int getCode() {
    return this.mCode;
  }

  public String getSourceName() {
    return this.mSourceName;
  }

  public String toString() {
    return String.valueOf(this.mCode);
  }

  /**
   * Switch-based lookup: a new constant needs a matching case here, otherwise its code falls to
   * the default and returns RANK_TYPE_NONE, as 0 and 6 do now.
   */
  public static EarlySignRankType getTypeByCode(int code) {
    EarlySignRankType earlySignRankType = RANK_TYPE_NONE;
    switch (code) {
    case 1:
      earlySignRankType = RANK_TYPE_DAY;
      break;
    case 2:
      earlySignRankType = RANK_TYPE_WEEK;
      break;
    case 3:
      earlySignRankType = RANK_TYPE_MONTH;
      break;
    case 4:
      earlySignRankType = RANK_TYPE_SUM;
      break;
    case 5:
      earlySignRankType = RANK_TYPE_YEAR;
      break;
    default:
      earlySignRankType = RANK_TYPE_NONE;
    }

    return earlySignRankType;
  }
}
