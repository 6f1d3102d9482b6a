/*
 * Fixed report targets with int codes; toString gives the code as text, so USER prints "2".
 */
package com.belnevik.danjuan.model.enumtype;

public enum ReportType {
    STORY(1, "故事"),
    USER(2, "用户");

    private int mCode;
    private String mSourceName;

    private ReportType(int code, String sourceName) {
        mCode = code;
        mSourceName = sourceName;
    }

    @Override
    public String toString() {
        return mCode + "";
    }
}
