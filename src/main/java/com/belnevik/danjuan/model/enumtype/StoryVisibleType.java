/*
 * Enumerates who may see a story, with integer codes from 0 to 4, and resolves stored codes back
 * to constants.
 */
package com.belnevik.danjuan.model.enumtype;

public enum  StoryVisibleType {
    NONE(0,"none"),
    EVERYONE(1,"所有人"),
    SCHOOL_FRIEND(2,"仅学校和朋友"),
    FRIEND(3,"仅朋友"),
    ONLY_SELF(4,"仅自己");

    private int code;
    private String name;

    private StoryVisibleType(int code, String name){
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
     * Compares against each constant's code in turn. Any unmatched code, such as 5 or -1, returns
     * NONE instead of null.
     */
    public static StoryVisibleType fromCode(int code){
        for (StoryVisibleType type: values())
            if (type.getCode() == code)
                return type;

        return NONE;
    }

    @Override
    public String toString() {
        // Renders the constant as its code, e.g. "4" for ONLY_SELF.
        return code + "";
    }
}
