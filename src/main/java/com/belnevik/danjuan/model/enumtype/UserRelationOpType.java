/*
 * Enumerates operations on a relation between two users, with codes 0 to 5, and resolves a stored
 * code back to its constant.
 */
package com.belnevik.danjuan.model.enumtype;

public enum UserRelationOpType {
    NONE(0, "None"),
    ADD_FRIEND(1, "发送好友请求"),
    CONFIRM_FRIEND(2, "确认好友请求"),
    PULL_IN_BLACKLIST(3, "拉黑好友请求"),
    REMOVE_FROM_BLACKLIST(4, "解除拉黑请求"),
    DELETE_FRIEND(5, "删除好友请求");

    private int mCode;
    private String mSourceName;

    private UserRelationOpType(int code, String sourceName) {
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
     * Codes 1 to 5 map to the add, confirm, blacklist, unblacklist and delete operations. Anything
     * else, including 0, returns NONE. A new constant needs its own case here as well, since the
     * switch does not read values().
     */
    public static UserRelationOpType getUserRelationOpTypeByCode(int code) {
        switch (code) {
            case 1:
                return ADD_FRIEND;
            case 2:
                return CONFIRM_FRIEND;
            case 3:
                return PULL_IN_BLACKLIST;
            case 4:
                return REMOVE_FROM_BLACKLIST;
            case 5:
                return DELETE_FRIEND;
            default:
                return NONE;
        }
    }

    @Override
    public String toString() {
        // Renders the code as text, e.g. "3" for PULL_IN_BLACKLIST.
        return mCode + "";
    }
}
