/*
 * Enumerates story content kinds by integer code and resolves stored codes back to constants.
 */
package com.belnevik.danjuan.model.enumtype;

public enum  StoryType {
    NONE(0,"none"),
    TEXT(1,"文字"),
    IMAGE(2,"图片"),
    VIDEO(3,"视频"),
    REPRINT(4,"转载"),
    EARLY_SIGN(5,"早起签到");

    private int code;
    private String name;

    private StoryType(int code, String name){
        this.code = code;
        this.name = name;
    }

    public int getCode() {
        return code;
    }

    public String getName() {
        return name;
    }

    /**
     * Linear scan over values(); codes outside 0 to 5 return NONE, e.g. 6 gives NONE.
     */
    public static StoryType fromCode(int code){
        for (StoryType type: values())
            if (type.getCode() == code)
                return type;

        return NONE;
    }

    @Override
    public String toString() {
        // Renders the constant as its numeric code, e.g. "5" for EARLY_SIGN.
        return code + "";
    }
}
