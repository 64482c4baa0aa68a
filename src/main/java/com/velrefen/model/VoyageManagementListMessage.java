/*
 * Read-only voyage plan list entry: id, name, a status code, the two ports, and start and end
 * times as epoch text. SailDetailsMessage extends it with the plan details.
 */
package com.velrefen.model;

/**
 * A voyage plan in the list. status "0" awaiting audit, "1" ready, "2" sailing, "3" ended,
 * "4" refused; sTime and eTime are epoch text.
 */
public class VoyageManagementListMessage {
    private String id;
    private String name;
    /**
     * A text code; compare it as a string, for example "2" for sailing, not as a number.
     */
    private String status;
    private String departurePort;
    private String arrivalPort;
    /**
     * Epoch text; parse it to a number before formatting or comparing times.
     */
    private String sTime;
    private String eTime;

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getStatus() {
        return status;
    }

    public String getDeparturePort() {
        return departurePort;
    }

    public String getArrivalPort() {
        return arrivalPort;
    }

    public String getsTime() {
        return sTime;
    }

    public String geteTime() {
        return eTime;
    }
}
