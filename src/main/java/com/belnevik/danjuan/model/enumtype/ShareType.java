/*
 * Enumerates share targets with integer codes and maps stored codes back to constants.
 */
package com.belnevik.danjuan.model.enumtype;

public enum ShareType {
    NONE(0, "NONE"),
    QQ(1, "QQ"),
    QQZONE(2, "QQZONE"),
    WECHAT(3, "WECHAT"),
    SINAWEIBO(4, "SINAWEIBO");

    private int mCode;
    private String mSourceName;

    private ShareType(int code, String sourceName) {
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
     * Scans values() in declaration order. An unknown code returns NONE. This enum does not
     * override toString, so printing a value yields its constant name, e.g. "WECHAT".
     */
    public static ShareType getShareTypeByCode(int code) {
        for (ShareType type : values()) {
            if (code == type.getCode())
                return type;
        }

        return NONE;
    }
}
