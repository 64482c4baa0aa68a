/*
 * Read-only assistant notice with an id, an int msg_type and the raw content. Field positions in
 * content differ between types, so splitting it needs msg_type.
 */
package com.velrefen.model;

/**
 * One assistant notice. content is "~"-separated; its fields depend on msg_type (4-7 port call,
 * 20 area notice).
 */
public class SyncMessageAssistantList {
    private String msg_id;
    private int msg_type;
    private String content;

    public String getMsg_id() {
        return msg_id;
    }

    public int getMsg_type() {
        return msg_type;
    }

    public String getContent() {
        return content;
    }
}
