/*
 * Read-only port call item parsed from a frame's content.
 */
package com.velrefen.model.websocket.message;

/**
 * A port call item. shipStatus is "1" to "4" (in port, anchored, berthed, departed); posTime is
 * epoch seconds.
 */
public class PortCall {
    private String portName;
    /**
     * Seconds, not milliseconds like BaseMsg.time, so it must be multiplied by 1000 before
     * building a Date.
     */
    private String posTime;
    private String mmsi;
    private String shipName;
    private String shipStatus;

    public String getPortName() {
        return portName;
    }

    public String getPosTime() {
        return posTime;
    }

    public String getMmsi() {
        return mmsi;
    }

    public String getShipName() {
        return shipName;
    }

    public String getShipStatus() {
        return shipStatus;
    }
}
