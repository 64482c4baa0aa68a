/*
 * Read-only holder of a voyage's name and its departure and arrival ports; it has getters only.
 */
package com.velrefen.model;

/**
 * The ship's newest voyage in the dynamics list.
 */
public class DynamicnewVoyageMessage {
    private String name;
    private String departurePort;
    private String arrivalPort;

    public String getName() {
        return name;
    }

    public String getDeparturePort() {
        return departurePort;
    }

    public String getArrivalPort() {
        return arrivalPort;
    }
}
