/*
 * Voyage plan details that extend the list entry VoyageManagementListMessage. It adds the ship's
 * mmsi, cargo name and type, the reviewer with their info and opinion, and mapFlag. Every field is
 * read-only.
 */
package com.velrefen.model;

/**
 * A voyage plan with its details. mapFlag true means the plan has a route map page.
 */
public class SailDetailsMessage extends VoyageManagementListMessage {
    private String mmsi;
    private String cargoName;
    private String cargoType;
    private String reviewer;
    private String reviewInfo;
    private String reviewOpinion;
    private boolean mapFlag;

    public String getMmsi() {
        return mmsi;
    }

    public String getCargoName() {
        return cargoName;
    }

    public String getCargoType() {
        return cargoType;
    }

    public String getReviewer() {
        return reviewer;
    }

    public String getReviewInfo() {
        return reviewInfo;
    }

    public String getReviewOpinion() {
        return reviewOpinion;
    }

    public boolean isMapFlag() {
        return mapFlag;
    }
}
