/*
 * Two story-list visibility settings with int codes 1 and 2; toString returns the code as text, so
 * WHO_CAN_NOT_SEE prints "2".
 */
package com.belnevik.danjuan.model.enumtype;

public enum StoryListSettingUserType {
    DO_NOT_SEE_WHO(1, "不看谁的"),
    WHO_CAN_NOT_SEE(2, "不给谁看");

    private int mCode;
    private String mSourceName;

    private StoryListSettingUserType(int code, String sourceName) {
        mCode = code;
        mSourceName = sourceName;
    }

    @Override
    public String toString() {
        return mCode + "";
    }
}
