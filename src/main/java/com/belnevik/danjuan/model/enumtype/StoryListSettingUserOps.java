/*
 * A single story-list operation with int code 2; toString returns "2" rather than the name DELETE.
 */
package com.belnevik.danjuan.model.enumtype;

public enum StoryListSettingUserOps {
    DELETE(2, "删除");

    private int mCode;
    private String mSourceName;

    private StoryListSettingUserOps(int code, String sourceName) {
        mCode = code;
        mSourceName = sourceName;
    }

    @Override
    public String toString() {
        return mCode + "";
    }
}
