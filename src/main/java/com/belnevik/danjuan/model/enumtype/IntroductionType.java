/*
 * Maps each introduction category to a fixed int code. toString yields that code as text, so Favor
 * prints "3", not its constant name.
 */
package com.belnevik.danjuan.model.enumtype;

public enum IntroductionType {
    All(0, "全部"),
    Status(1, "状态"),
    Specialty(2, "特长"),
    Favor(3, "喜欢"),
    Hate(4, "讨厌"),
    Wish(5, "愿望"),
    Character(6, "性格");

    private int mCode;
    private String mSourceName;

    private IntroductionType(int code, String sourceName) {
        mCode = code;
        mSourceName = sourceName;
    }

    public int getCode() {
        return mCode;
    }

    @Override
    public String toString() {
        return mCode + "";
    }
}
