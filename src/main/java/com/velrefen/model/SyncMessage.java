/*
 * A sync record that must be converted before it can fill a BaseDbMessage, whose msg_id is a long,
 * send_time a Date and is_read a boolean. For example, isRead "1" maps to true and sendTime "1500"
 * to new Date(1500); parsing fails on empty or non-numeric text.
 */
package com.velrefen.model;

/**
 * One message of the sync answer. All values are text: ids numeric, sendTime epoch
 * milliseconds, isRead and isAt "1" for yes, msgType the content type code.
 */
public class SyncMessage {
    private String messageId;
    private String fromId;
    private String toId;
    private String groupId;
    private String content;
    private String msgType;
    private String sendTime;
    private String isRead;
    private String isAt;

    public String getMessageId() {
        return messageId;
    }

    public String getFromId() {
        return fromId;
    }

    public String getToId() {
        return toId;
    }

    public String getGroupId() {
        return groupId;
    }

    public String getContent() {
        return content;
    }

    public String getMsgType() {
        return msgType;
    }

    public String getSendTime() {
        return sendTime;
    }

    public String getIsRead() {
        return isRead;
    }

    public String getIsAt() {
        return isAt;
    }
}
