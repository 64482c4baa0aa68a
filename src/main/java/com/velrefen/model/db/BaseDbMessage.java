/*
 * Shared column set inherited by the xUtils tables DbMessage and DbGroupMessage, mapping each
 * field to a named column. msg_id is the primary key and is never generated, so every row carries
 * an id before it is saved: the server's id, or a local one until the send is confirmed. flag and
 * status follow a send in progress, is_read and is_update_read follow reading, and send_time
 * drives sorting and previews in the messages tab.
 */
package com.velrefen.model.db;

import org.xutils.db.annotation.Column;

import java.util.Date;

/**
 * Columns shared by the one-to-one (DbMessage) and group (DbGroupMessage) message tables.
 * msg_id is the key: the server id, or a local id until the send is confirmed.
 */
public abstract class BaseDbMessage {
    /**
     * As the primary key, one id maps to one row, so a local id must not collide with a server id
     * already stored.
     */
    @Column(name = "msg_id", isId = true, autoGen = false)
    private long msgId;

    /**
     * MessageFragment treats a message as outgoing when this equals the current user, and takes
     * "to" as the peer.
     */
    @Column(name = "from")
    private String from;

    @Column(name = "to")
    private String to;

    /**
     * A text column; the group queries match it against String.valueOf of the int group id.
     */
    @Column(name = "group_id")
    private String groupId;

    /**
     * A non-empty mmsi puts a one-to-one message under that ship's conversation instead of a
     * contact's.
     */
    @Column(name = "mmsi")
    private String mmsi;

    /**
     * The send tag ("01"/"02" + uuid) while a reply is awaited, null once confirmed.
     */
    @Column(name = "flag")
    private String flag;

    /**
     * See constant.MessageStatus: 7 waiting, 5 failed, 1 sent.
     */
    @Column(name = "status")
    private int status;

    /**
     * Content type code. The messages tab shows a fixed title for voice and event types and the
     * escaped content for others.
     */
    @Column(name = "type")
    private int type;

    /**
     * Unread rows addressed to the current user are what the tab's badge counts.
     */
    @Column(name = "is_read")
    private boolean isRead;

    @Column(name = "is_update_read")
    private boolean isUpdateRead;

    /**
     * title, footer and image have setters but no getters in this class.
     */
    @Column(name = "title")
    private String title;

    @Column(name = "content")
    private String content;

    @Column(name = "footer")
    private String footer;

    @Column(name = "image")
    private String image;

    @Column(name = "url")
    private String url;

    /**
     * May be null; the messages tab then uses time 0, which sorts below every real send time.
     */
    @Column(name = "send_time")
    private Date sendTime;

    @Column(name = "update_time")
    private Date updateTime;

    /**
     * No-argument constructor for creating rows by reflection; it leaves every column at its Java
     * default.
     */
    public BaseDbMessage() {
    }

    /**
     * Sets only the content; every other field keeps its default (msgId 0, status 0, type 0,
     * isRead false) until set.
     */
    public BaseDbMessage(String content) {
        this.content = content;
    }

    public long getMsgId() {
        return msgId;
    }

    public void setMsgId(long msgId) {
        this.msgId = msgId;
    }

    public String getFrom() {
        return from;
    }

    public void setFrom(String from) {
        this.from = from;
    }

    public String getTo() {
        return to;
    }

    public void setTo(String to) {
        this.to = to;
    }

    public String getGroupId() {
        return groupId;
    }

    public void setGroupId(String groupId) {
        this.groupId = groupId;
    }

    public String getMmsi() {
        return mmsi;
    }

    public void setMmsi(String mmsi) {
        this.mmsi = mmsi;
    }

    public String getFlag() {
        return flag;
    }

    public void setFlag(String flag) {
        this.flag = flag;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public boolean isRead() {
        return isRead;
    }

    public void setRead(boolean read) {
        isRead = read;
    }

    public boolean isUpdateRead() {
        return isUpdateRead;
    }

    public void setUpdateRead(boolean updateRead) {
        isUpdateRead = updateRead;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public void setFooter(String footer) {
        this.footer = footer;
    }

    public void setImage(String image) {
        this.image = image;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public Date getSendTime() {
        return sendTime;
    }

    public void setSendTime(Date sendTime) {
        this.sendTime = sendTime;
    }

    public Date getUpdateTime() {
        return updateTime;
    }

    public void setUpdateTime(Date updateTime) {
        this.updateTime = updateTime;
    }
}
