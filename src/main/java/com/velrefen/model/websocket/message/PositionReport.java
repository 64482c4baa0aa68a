/*
 * Read-only position item parsed from a frame's content. Numeric text such as lon, lat, speed and
 * course should pass a check such as AndroidUtil.isNumber before it is parsed, so bad input does
 * not throw.
 */
package com.velrefen.model.websocket.message;

/**
 * A ship position item. All values are text; time is epoch seconds.
 */
public class PositionReport {
    private String lon;
    private String lat;
    private String speed;
    private String course;
    private String remark;
    private String time;
    private String type;

    public String getLon() {
        return lon;
    }

    public String getLat() {
        return lat;
    }

    public String getSpeed() {
        return speed;
    }

    public String getCourse() {
        return course;
    }

    public String getRemark() {
        return remark;
    }

    public String getTime() {
        return time;
    }

    public String getType() {
        return type;
    }
}
