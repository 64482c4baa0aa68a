/*
 * Read-only form of one alarm item parsed from a frame's content. Coordinates are text, so they
 * need parsing and checking before use.
 */
package com.velrefen.model.websocket.message;

/**
 * A ship alarm item. type is a numeric alarm code as text; time is epoch seconds.
 */
public class AlertReport {
    private String type;
    private String lon;
    private String lat;
    private String remark;
    private String time;

    public String getType() {
        return type;
    }

    public String getLon() {
        return lon;
    }

    public String getLat() {
        return lat;
    }

    public String getRemark() {
        return remark;
    }

    public String getTime() {
        return time;
    }
}
