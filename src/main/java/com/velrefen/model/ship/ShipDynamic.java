/*
 * Holds one ship's current position and voyage details as read from JSON by Gson. Each field is
 * bound to a JSON key through @SerializedName, so Java names can differ from the wire names. Every
 * value, numeric ones included, is kept as a String, and a key missing from the JSON leaves its
 * field null.
 */
package com.velrefen.model.ship;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class ShipDynamic implements Serializable{

    @SerializedName("shipname")
    private String shipName;//船舶名称
    @SerializedName("shipename")
    private String shipNameEN;//船舶英文名称
    @SerializedName("mmsi")
    private String mmsi;
    @SerializedName("ais_port_name")
    private String epa;//靠的泊位
    @SerializedName("displayPortName")
    private String stayPortName;//停留港口
    @SerializedName("anchortime_utc")
    private String stopTime;//停泊开始时间
    /**
     * Course, and speed and draft below, arrive as text, so a caller converting them must handle
     * null and non-numeric values.
     */
    @SerializedName( "course")
    private String course;
    @SerializedName("departure_pn")
    private String departPort;

    @SerializedName( "draft")
    private String draft;
    @SerializedName("eta_utc")
    private String eta;
    @SerializedName("nav_status")
    private String navStatus;
    /**
     * Read from the postime key and kept unparsed, like the other times.
     */
    @SerializedName("postime")
    private String positionTime;//位置更新时间UTC
    @SerializedName("speed")
    private String speed;

    public String getShipName() {
        return shipName;
    }

    public void setShipName(String shipName) {
        this.shipName = shipName;
    }

    public String getShipNameEN() {
        return shipNameEN;
    }

    public void setShipNameEN(String shipNameEN) {
        this.shipNameEN = shipNameEN;
    }

    public String getMmsi() {
        return mmsi;
    }

    public void setMmsi(String mmsi) {
        this.mmsi = mmsi;
    }

    public String getEpa() {
        return epa;
    }

    public void setEpa(String epa) {
        this.epa = epa;
    }

    public String getStayPortName() {
        return stayPortName;
    }

    public void setStayPortName(String stayPortName) {
        this.stayPortName = stayPortName;
    }

    public String getStopTime() {
        return stopTime;
    }

    public void setStopTime(String stopTime) {
        this.stopTime = stopTime;
    }

    public String getCourse() {
        return course;
    }

    public void setCourse(String course) {
        this.course = course;
    }

    public String getDepartPort() {
        return departPort;
    }

    public void setDepartPort(String departPort) {
        this.departPort = departPort;
    }

    public String getDraft() {
        return draft;
    }

    public void setDraft(String draft) {
        this.draft = draft;
    }

    public String getEta() {
        return eta;
    }

    public void setEta(String eta) {
        this.eta = eta;
    }

    public String getNavStatus() {
        return navStatus;
    }

    public void setNavStatus(String navStatus) {
        this.navStatus = navStatus;
    }

    public String getPositionTime() {
        return positionTime;
    }

    public void setPositionTime(String positionTime) {
        this.positionTime = positionTime;
    }

    public String getSpeed() {
        return speed;
    }

    public void setSpeed(String speed) {
        this.speed = speed;
    }

}
