/*
 * Gson-read alert tied to one mmsi, with a send time and a content id, all kept as strings. The
 * Java names sendTime and contentId map to the send_time and content_id keys, and any missing key
 * leaves its field null.
 */
package com.velrefen.model.websocket.message;

import com.google.gson.annotations.SerializedName;

public class AreaAlert {
    @SerializedName("mmsi")
    private String mmsi;
    @SerializedName("send_time")
    private String sendTime;
    @SerializedName("content_id")
    private String contentId;

    public String getContentId() {
        return contentId;
    }

    public void setContentId(String contentId) {
        this.contentId = contentId;
    }

    public String getSendTime() {
        return sendTime;
    }

    public void setSendTime(String sendTime) {
        this.sendTime = sendTime;
    }

    public String getMmsi() {
        return mmsi;
    }

    public void setMmsi(String mmsi) {
        this.mmsi = mmsi;
    }
}
