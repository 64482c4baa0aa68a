package com.velrefen.model;

/**
 * Holds only a plan id, kept as a string.
 */
public class JudgeSailMessage {
    private String planID;

    public String getPlanID() {
        return planID;
    }

    public void setPlanID(String planID) {
        this.planID = planID;
    }
}
