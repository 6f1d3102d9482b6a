/*
 * Enumerates sexes with integer codes and display names, and resolves either a code or a display
 * name back to a constant.
 */
package com.belnevik.danjuan.model.enumtype;

public enum SexType {
    NONE(0, "未知"),
    MALE(1, "男"),
    FEMALE(2, "女");

    private int mCode;
    private String mSourceName;

    private SexType(int code, String sourceName) {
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
     * 1 gives MALE and 2 gives FEMALE; anything else, e.g. 0 or 9, gives NONE.
     */
    public static SexType getSexTypeByCode(int code) {
        switch (code) {
            case 1:
                return MALE;
            case 2:
                return FEMALE;
            default:
                return NONE;
        }
    }

    /**
     * Calls equals on the constant's own name, so a null argument falls through to NONE without an
     * exception. Only an exact match on MALE's or FEMALE's name counts; NONE's name is never
     * tested, so it also maps to NONE.
     */
    public static SexType getSexTypeByName(String name) {
        if (MALE.getSourceName().equals(name)) {
            return MALE;
        } else if (FEMALE.getSourceName().equals(name)) {
            return FEMALE;
        } else {
            return NONE;
        }
    }

    @Override
    public String toString() {
        // Returns the code as text, e.g. "2" for FEMALE.
        return mCode + "";
    }
}
