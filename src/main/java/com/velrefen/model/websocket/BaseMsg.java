/*
 * Models every socket frame in both directions. msgType chooses the kind of frame, contentType
 * chooses how content is parsed, and tag ties a sent frame to its server confirmation. Because
 * every field carries @Expose, the exposed-only Gson writes them all, while the plain Gson reads
 * incoming frames whatever their annotations.
 */
package com.velrefen.model.websocket;

import com.google.gson.annotations.Expose;

/**
 * The socket frame envelope. Outgoing frames are written with exposed fields only; incoming ones
 * are read with a plain Gson. content is a string holding JSON (a single item or an array).
 */
public class BaseMsg {
    /**
     * Server message id, numeric text.
     */
    @Expose
    private String msgId;

    /**
     * 1 heartbeat, 2 personal, 3 notification, 4 personal confirmation, 5 group, 6 group
     * notification, 7 group confirmation, 88 logout, 90 report reminder.
     */
    @Expose
    private int msgType;

    /**
     * 0 text, 3 voice, 4-7 port call, 8 position, 9 alarm, 11 read receipt, 20 system.
     */
    @Expose
    private int contentType;

    /**
     * Epoch milliseconds as text.
     */
    @Expose
    private String time;

    /**
     * "01" + uuid for a sent message, "02" + uuid for a read-receipt batch.
     */
    @Expose
    private String tag;

    /**
     * User ids as text, the same form as DbGroupUser.userId.
     */
    @Expose
    private String fromId;

    @Expose
    private String toId;

    /**
     * Text here but a long in DbGroup, so it is parsed with Long.parseLong before a group row is
     * looked up.
     */
    @Expose
    private String groupId;

    /**
     * Parse this text a second time, as an array or a single object depending on the frame, with
     * the item class that matches contentType.
     */
    @Expose
    private String content;

    /**
     * An int flag on the wire, unlike the boolean isAt of DbGroupMessage.
     */
    @Expose
    private int isAt;

    /**
     * JSON list of AtUser for the satellite copy.
     */
    @Expose
    private String satId;

    @Expose
    private int versionFlag;

    public String getMsgId() {
        return msgId;
    }

    public void setMsgId(String msgId) {
        this.msgId = msgId;
    }

    public int getMsgType() {
        return msgType;
    }

    public void setMsgType(int msgType) {
        this.msgType = msgType;
    }

    public int getContentType() {
        return contentType;
    }

    public void setContentType(int contentType) {
        this.contentType = contentType;
    }

    public String getTime() {
        return time;
    }

    public String getTag() {
        return tag;
    }

    public void setTag(String tag) {
        this.tag = tag;
    }

    public String getFromId() {
        return fromId;
    }

    public void setFromId(String fromId) {
        this.fromId = fromId;
    }

    public String getToId() {
        return toId;
    }

    public void setToId(String toId) {
        this.toId = toId;
    }

    public String getGroupId() {
        return groupId;
    }

    public void setGroupId(String groupId) {
        this.groupId = groupId;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public int getIsAt() {
        return isAt;
    }

    public void setIsAt(int isAt) {
        this.isAt = isAt;
    }

    public void setSatId(String satId) {
        this.satId = satId;
    }

    public void setVersionFlag(int versionFlag) {
        this.versionFlag = versionFlag;
    }
}
