/*
 * Read-only area notice item. Each one names the ship by mmsi and shipName, the area by areaId and
 * areaName, the group and a type label, and the type direction tells an entry from an exit.
 */
package com.velrefen.model.websocket.message;

/**
 * An area notice item. type is the direction (1 in, 3 out); sendTime is epoch seconds.
 */
public class SystemMessage {
    private String mmsi;
    private String type;
    private String areaId;
    /**
     * Seconds, not milliseconds like BaseMsg.time, so it must be multiplied by 1000 before
     * building a Date.
     */
    private String sendTime;
    private String shipName;
    private String groupName;
    private String typeName;
    private String areaName;

    public String getMmsi() {
        return mmsi;
    }

    public String getType() {
        return type;
    }

    public String getAreaId() {
        return areaId;
    }

    public String getSendTime() {
        return sendTime;
    }

    public String getShipName() {
        return shipName;
    }

    public String getGroupName() {
        return groupName;
    }

    public String getTypeName() {
        return typeName;
    }

    public String getAreaName() {
        return areaName;
    }
}
