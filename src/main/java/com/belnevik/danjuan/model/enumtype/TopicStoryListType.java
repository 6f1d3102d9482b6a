/*
 * Enumerates the list orders within a topic's stories, by integer code, and maps stored codes back
 * to constants.
 */
package com.belnevik.danjuan.model.enumtype;

public enum TopicStoryListType {

    NONE(0,"none"),
    HOT(1,"最新"),
    NEW(2,"最热");

    private int code;
    private String name;

    private TopicStoryListType(int code, String name){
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
     * Loops over values() and returns the first constant whose code equals the argument; codes
     * other than 0 to 2 give NONE.
     */
    public static TopicStoryListType fromCode(int code){
        for (TopicStoryListType type: values()){
            if (type.getCode() == code)
                return type;
        }

        return NONE;
    }

    @Override
    public String toString() {
        // Gives the numeric code as text, e.g. "1" for HOT.
        return code + "";
    }
}
