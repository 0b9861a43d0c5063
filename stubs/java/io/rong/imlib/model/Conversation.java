package io.rong.imlib.model;

import java.util.Locale;

/**
 * Stand-in for the IM library's conversation, not the real library: one row of the relay's
 * conversation list (GET im/conversations).
 */
public class Conversation {

    public enum ConversationType {
        PRIVATE, SYSTEM, CUSTOMER_SERVICE;

        /** Lower-case name, as used in the conversation Uri ("private", "system", "customer_service"). */
        public String getName() {
            return name().toLowerCase(Locale.ROOT);
        }

        /** Accepts both the relay's upper-case name and the Uri's lower-case one. */
        public static ConversationType fromName(String name) {
            return valueOf(name.toUpperCase(Locale.ROOT));
        }
    }

    private final ConversationType conversationType;
    private final String targetId;
    private final String conversationTitle;
    private final String portraitUrl;
    private final int unreadMessageCount;
    private final long sentTime;
    private final MessageContent latestMessage;

    public Conversation(ConversationType conversationType, String targetId, String conversationTitle, String portraitUrl,
            int unreadMessageCount, long sentTime, MessageContent latestMessage) {
        this.conversationType = conversationType;
        this.targetId = targetId;
        this.conversationTitle = conversationTitle;
        this.portraitUrl = portraitUrl;
        this.unreadMessageCount = unreadMessageCount;
        this.sentTime = sentTime;
        this.latestMessage = latestMessage;
    }

    public ConversationType getConversationType() {
        return conversationType;
    }

    public String getTargetId() {
        return targetId;
    }

    public String getConversationTitle() {
        return conversationTitle;
    }

    public String getPortraitUrl() {
        return portraitUrl;
    }

    public int getUnreadMessageCount() {
        return unreadMessageCount;
    }

    public long getSentTime() {
        return sentTime;
    }

    /** Content of the latest message (null when there is none or its object name is not registered). */
    public MessageContent getLatestMessage() {
        return latestMessage;
    }
}
