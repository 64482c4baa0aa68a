/*
 * Inner payload of ShipEventPush, holding only the mmsi value that Gson reads from the userinfo
 * object.
 */
package com.velrefen.model.ship;

import com.google.gson.annotations.SerializedName;

public class ShipEventPushContent {
    @SerializedName("mmsi")
    private String mmsi;

    public String getMmsi() {
        return mmsi;
    }

    public void setMmsi(String mmsi) {
        this.mmsi = mmsi;
    }
}
