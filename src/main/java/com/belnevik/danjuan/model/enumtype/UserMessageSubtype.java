/*
 * Enumerates user message subtypes, with codes 0 to 5 for friend and blacklist actions and 10 to
 * 12 for resets.
 */
package com.belnevik.danjuan.model.enumtype;

/**消息类型
 */
public enum UserMessageSubtype {
    /**
     * 0.空
          */
    NONE(0, "NONE"),
    /**
     * 1.发送好友请求
     */
    ADD_FRIEND(1, "发送好友请求"),

    /**
     * 2.通过好友请求
     */
    ACCEPT_FRIEND(2, "通过好友请求"),

    /**
     * 3.拉黑好友请求
     */
    PULL_BLACK(3, "拉黑好友请求"),

    /**
     * 4.解除拉黑请求
     */
    CANCEL_BLACK(4, "解除拉黑请求"),

    /**
     * 5.删除好友关系
     */
    DELETE_FRIEND(5, "删除好友关系"),

    /**
     * 重置头像
     */
    RESET_AVATAR(10, "重置头像"),

    /**
     * 重置昵称
     */
    RESET_NICKNAME(11, "重置昵称"),

    /**
     * 重置学校
     */
    RESET_SCHOOL(12, "重置学校");

    /**
     * Codes have a gap: nothing uses 6 to 9, so those values resolve to NONE.
     */
    private int code;
    private String name;

    private UserMessageSubtype(int code, String name) {
        this.code = code;
        this.name = name;

    }

    public int getCode() {
        return code;
    }

    public String getName() {
        return name;
    }

    @Override
    public String toString() {
        // Returns the code as text, e.g. "10" for RESET_AVATAR.
        return code + "";
    }

    /**
     * Scans values() in order and returns the constant with the matching code. Codes in the 6 to 9
     * gap or above 12 return NONE; e.g. 11 gives RESET_NICKNAME and 7 gives NONE.
     */
    public static UserMessageSubtype byCode(int code) {
        for (UserMessageSubtype type : values()) {
            if (code == type.code)
                return type;
        }

        return NONE;
    }

}
