/*
 * Enumerates the relation state one user holds toward another, with codes 0 to 5, and maps stored
 * codes back to constants.
 */
package com.belnevik.danjuan.model.enumtype;

/**用户关系状态
 */
public enum UserRelationStatusType {
    NONE(0, "None"),
    /**
     * Sender and receiver states form pairs: 1 and 2 for a pending friend request, 4 and 5 for a
     * blacklist. Code 3 is shared by both sides once a friendship exists.
     */
    FRIEND_ADD_SENDER_STATUS(1, "加好友ing"),
    FRIEND_ADD_RECEIVER_STATUS(2, "被加好友ing"),
    FRIEND_STATUS(3, "好友&被加好友[好友关系双向等同都是3]"),
    PULL_IN_BLACKLIST_SENDER_STATUS(4, "拉黑好友"),
    PULL_IN_BLACKLIST_RECEIVER_STATUS(5, "被拉黑");

    private int mCode;
    private String mSourceName;

    private UserRelationStatusType(int code, String sourceName) {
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
     * Codes 1 to 5 map to the constants declared above. Unknown codes return NONE, e.g. 6 or -1.
     * The switch does not read values(), so an added constant also needs its own case here.
     */
    public static UserRelationStatusType getUserRelationStatusTypeByCode(int code) {
        switch (code) {
            case 1:
                return FRIEND_ADD_SENDER_STATUS;
            case 2:
                return FRIEND_ADD_RECEIVER_STATUS;
            case 3:
                return FRIEND_STATUS;
            case 4:
                return PULL_IN_BLACKLIST_SENDER_STATUS;
            case 5:
                return PULL_IN_BLACKLIST_RECEIVER_STATUS;
            default:
                return NONE;
        }
    }

    @Override
    public String toString() {
        // Produces the code as text, so "3" stands for FRIEND_STATUS when the value is
        // concatenated.
        return mCode + "";
    }
}
