// Stand-in for RongCloud IMLib's io.rong.imlib.model.Conversation: a snapshot of one conversation
// of the connected user, as RongIMClient lists it.
package io.rong.imlib.model;

public class Conversation {

    public enum ConversationType {
        /**
         * Only four types here, numbered GROUP 2 and SYSTEM 3. RongCloud's enum also has
         * DISCUSSION, CHATROOM and others, and numbers GROUP 3 and SYSTEM 6, so getValue gives
         * other numbers than the SDK for these two.
         */
        NONE(0), PRIVATE(1), GROUP(2), SYSTEM(3);

        private final int value;

        ConversationType(int value) {
            this.value = value;
        }

        public int getValue() {
            return value;
        }
    }

    private final ConversationType conversationType;
    private final String targetId;
    private final MessageContent latestMessage;
    private final long sentTime;
    private final boolean top;
    private int unreadMessageCount;
    private String conversationTitle;
    private String portraitUrl;

    public Conversation(ConversationType conversationType, String targetId, MessageContent latestMessage,
                        long sentTime, int unreadMessageCount, boolean top) {
        this.conversationType = conversationType;
        this.targetId = targetId;
        this.latestMessage = latestMessage;
        this.sentTime = sentTime;
        this.unreadMessageCount = unreadMessageCount;
        this.top = top;
        // Until the app names it, a conversation is titled by its target id.
        this.conversationTitle = targetId;
    }

    public ConversationType getConversationType() {
        return conversationType;
    }

    public String getTargetId() {
        return targetId;
    }

    public MessageContent getLatestMessage() {
        return latestMessage;
    }

    public long getSentTime() {
        return sentTime;
    }

    public boolean isTop() {
        return top;
    }

    public int getUnreadMessageCount() {
        return unreadMessageCount;
    }

    public void setUnreadMessageCount(int unreadMessageCount) {
        this.unreadMessageCount = unreadMessageCount;
    }

    public String getConversationTitle() {
        return conversationTitle;
    }

    public void setConversationTitle(String conversationTitle) {
        this.conversationTitle = conversationTitle;
    }

    public String getPortraitUrl() {
        return portraitUrl;
    }

    public void setPortraitUrl(String portraitUrl) {
        this.portraitUrl = portraitUrl;
    }
}
