/*
 * Event posted after the server confirms a frame. It carries the frame's tag and status, the
 * message id now given by the server, and, for a sent message, the stored row together with a flag
 * for its table.
 */
package com.velrefen.model.websocket;

/**
 * EventBus event for a server confirmation of a sent frame. object is the re-saved DbMessage or
 * DbGroupMessage (group true) for an "01" tag.
 */
public class Confirmation {
    private String tag;
    private int status;
    /**
     * A long, so the text msgId of BaseMsg has to be parsed before it is set here.
     */
    private long msgId;
    /**
     * Typed as Object, so a subscriber has to cast it to DbGroupMessage or DbMessage according to
     * the group flag.
     */
    private Object object;
    private boolean group;

    public String getTag() {
        return tag;
    }

    public void setTag(String tag) {
        this.tag = tag;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public long getMsgId() {
        return msgId;
    }

    public void setMsgId(long msgId) {
        this.msgId = msgId;
    }

    public Object getObject() {
        return object;
    }

    public void setObject(Object object) {
        this.object = object;
    }

    public void setGroup(boolean group) {
        this.group = group;
    }
}
