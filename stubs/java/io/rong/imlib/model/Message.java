package io.rong.imlib.model;

/**
 * Stand-in for the IM library's message, not the real library: one message of the relay. The direction is
 * SEND when the sender is the connected user.
 */
public class Message {

    public enum MessageDirection {
        SEND, RECEIVE
    }

    private final long messageId;
    private final Conversation.ConversationType conversationType;
    private final String targetId;
    private final String senderUserId;
    private final String objectName;
    private final MessageContent content;
    private final long sentTime;
    private final MessageDirection messageDirection;

    public Message(long messageId, Conversation.ConversationType conversationType, String targetId, String senderUserId,
            String objectName, MessageContent content, long sentTime, MessageDirection messageDirection) {
        this.messageId = messageId;
        this.conversationType = conversationType;
        this.targetId = targetId;
        this.senderUserId = senderUserId;
        this.objectName = objectName;
        this.content = content;
        this.sentTime = sentTime;
        this.messageDirection = messageDirection;
    }

    public long getMessageId() {
        return messageId;
    }

    public Conversation.ConversationType getConversationType() {
        return conversationType;
    }

    public String getTargetId() {
        return targetId;
    }

    public String getSenderUserId() {
        return senderUserId;
    }

    public String getObjectName() {
        return objectName;
    }

    /** Decoded content; null when the object name is not registered. */
    public MessageContent getContent() {
        return content;
    }

    public long getSentTime() {
        return sentTime;
    }

    public MessageDirection getMessageDirection() {
        return messageDirection;
    }
}
