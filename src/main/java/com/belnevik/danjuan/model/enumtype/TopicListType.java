/*
 * Enumerates the ways a topic list can be ordered or filtered, with integer codes, and maps stored
 * codes back to constants.
 */
package com.belnevik.danjuan.model.enumtype;

public enum TopicListType {
    NONE(0, "未知"),
    /**
     * 推荐
     */
    RECOMMEND(1, "推荐"),
    /**
     * 最新
     */
    NEW(2, "最新"),
    /**
     * 最热
     */
    HOT(3, "最热"),

    /**
     * 我发布的
     */
    MINE(4, "我发布的"),
    /**
     * The lone semicolon ends the constant list after the trailing comma that follows MINE.
     */
    ;

    private int mCode;
    private String mSourceName;

    private TopicListType(int code, String sourceName) {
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
     * Explicit switch over codes 1 to 4. A new constant must also get a case here, or its code
     * will resolve to NONE. Unknown codes, e.g. 5, return NONE.
     */
    public static TopicListType getTypeByCode(int code) {
        switch (code) {
            case 1:
                return RECOMMEND;
            case 2:
                return NEW;
            case 3:
                return HOT;
            case 4:
                return MINE;
            default:
                return NONE;
        }
    }

    @Override
    public String toString() {
        // Returns the code as text, e.g. "1" for RECOMMEND.
        return mCode + "";
    }
}
