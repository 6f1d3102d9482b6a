/*
 * Enumerates school levels with integer codes and converts stored codes back to constants,
 * defaulting to NONE.
 */
package com.belnevik.danjuan.model.enumtype;

public enum SchoolType {
    NONE(0, "未知"),
    PRIMARY(1, "小学"),
    JUNIOR(2, "初中"),
    SENIOR(3, "高中");

    private int mCode;
    private String mSourceName;

    private SchoolType(int code, String sourceName) {
        mCode = code;
        mSourceName = sourceName;
    }

    public int getCode() {
        return mCode;
    }

    public String getSourceName() {
        return mSourceName;
    }

    /**
     * Codes 1, 2 and 3 map to PRIMARY, JUNIOR and SENIOR. Code 0 and any unlisted code, e.g. 7 or
     * -1, return NONE rather than throwing.
     */
    public static SchoolType getSchoolTypeByCode(int code) {
        switch (code) {
            case 1:
                return PRIMARY;
            case 2:
                return JUNIOR;
            case 3:
                return SENIOR;
            default:
                return NONE;
        }
    }

    @Override
    public String toString() {
        // Yields the code as a string, e.g. "3" for SENIOR, not the constant name.
        return mCode + "";
    }
}
