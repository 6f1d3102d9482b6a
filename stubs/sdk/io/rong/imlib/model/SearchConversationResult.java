// Stand-in for RongCloud IMLib's io.rong.imlib.model.SearchConversationResult: one conversation
// found by RongIMClient.searchConversations.
package io.rong.imlib.model;

public class SearchConversationResult {
    private final Conversation conversation;

    public SearchConversationResult(Conversation conversation) {
        this.conversation = conversation;
    }

    public Conversation getConversation() {
        return conversation;
    }
}
