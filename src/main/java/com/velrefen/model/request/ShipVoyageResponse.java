/*
 * Deserializes one ship record into VoyageResponse, reading it from JSON key result instead of the
 * r key used by the sibling responses. The record bundles identity, dimensions, position and
 * motion, voyage ports and times, and status fields. Every value is a string, so the caller must
 * parse numbers and times, and any key missing from the payload leaves its field null.
 */
package com.velrefen.model.request;

import com.google.gson.annotations.SerializedName;

public class ShipVoyageResponse extends BaseResponse {

    /**
     * Changing this key to r would leave voyageResponse null for payloads that send result.
     */
    @SerializedName("result")
    private VoyageResponse voyageResponse;

    public VoyageResponse getVoyageResponse() {
        return voyageResponse;
    }

    public void setVoyageResponse(VoyageResponse voyageResponse) {
        this.voyageResponse = voyageResponse;
    }

    /**
     * Each field names its JSON key explicitly, and several keys differ from the Java names, so
     * the annotation is the one place to edit when a server key changes.
     */
    public static class VoyageResponse {
        /**
         * The anchor port and the anchor time come as separate strings, and nothing here ties one
         * to the other.
         */
        @SerializedName("anchorPortName")
        private String anchorPortName;
        @SerializedName("anchorTime")
        private String anchorTime;
        /**
         * Breadth, length and draught are strings, and no unit is recorded for them.
         */
        @SerializedName("breadth")
        private String breadth;
        /**
         * JSON key callsign is all lower case, while the field is callSign.
         */
        @SerializedName("callsign")
        private String callSign;
        @SerializedName("course")
        private String course;
        /**
         * The short keys departure_pn and departure_t map to departurePortName and departureTime,
         * and dest_port maps to destPortName.
         */
        @SerializedName("departure_pn")
        private String departurePortName;
        @SerializedName("departure_t")
        private String departureTime;
        @SerializedName("dest_port")
        private String destPortName;
        @SerializedName("draught")
        private String draught;
        /**
         * eta is kept exactly as received, with no time format imposed.
         */
        @SerializedName("eta")
        private String eta;
        /**
         * fleet and nationality are plain text, kept as the server sends them.
         */
        @SerializedName("fleet")
        private String fleet;
        /**
         * course and heading are separate keys stored as separate strings, and neither is derived
         * from the other.
         */
        @SerializedName("heading")
        private String heading;
        @SerializedName("imo")
        private String imo;
        /**
         * lat and lon are text, so plotting means parsing each to a number; for example,
         * Double.parseDouble on a non-numeric value throws NumberFormatException.
         */
        @SerializedName("lat")
        private String lat;
        @SerializedName("length")
        private String length;
        @SerializedName("lon")
        private String lon;
        @SerializedName("mmsi")
        private String mmsi;
        @SerializedName("nationality")
        private String nationality;
        /**
         * nav_status and ship_status are distinct keys, both kept as unparsed text.
         */
        @SerializedName("nav_status")
        private String navStatus;
        /**
         * JSON key postime, spelled without an underscore, maps to posTime.
         */
        @SerializedName("postime")
        private String posTime;
        /**
         * The two name keys differ by one letter: shipename fills shipNameEn and shipname fills
         * shipNameZh, so swapping the annotations would mix up the names.
         */
        @SerializedName("shipename")
        private String shipNameEn;
        @SerializedName("shipname")
        private String shipNameZh;
        @SerializedName("ship_status")
        private String shipStatus;
        /**
         * ship_type maps to shipType as free text, and no enum limits its values.
         */
        @SerializedName("ship_type")
        private String shipType;
        /**
         * speed is also text and needs parsing before any arithmetic.
         */
        @SerializedName("speed")
        private String speed;

        public String getAnchorPortName() {
            return anchorPortName;
        }

        public void setAnchorPortName(String anchorPortName) {
            this.anchorPortName = anchorPortName;
        }

        public String getAnchorTime() {
            return anchorTime;
        }

        public void setAnchorTime(String anchorTime) {
            this.anchorTime = anchorTime;
        }

        public String getBreadth() {
            return breadth;
        }

        public void setBreadth(String breadth) {
            this.breadth = breadth;
        }

        public String getCallSign() {
            return callSign;
        }

        public void setCallSign(String callSign) {
            this.callSign = callSign;
        }

        public String getCourse() {
            return course;
        }

        public void setCourse(String course) {
            this.course = course;
        }

        public String getDeparturePortName() {
            return departurePortName;
        }

        public void setDeparturePortName(String departurePortName) {
            this.departurePortName = departurePortName;
        }

        public String getDepartureTime() {
            return departureTime;
        }

        public void setDepartureTime(String departureTime) {
            this.departureTime = departureTime;
        }

        public String getDestPortName() {
            return destPortName;
        }

        public void setDestPortName(String destPortName) {
            this.destPortName = destPortName;
        }

        public String getDraught() {
            return draught;
        }

        public void setDraught(String draught) {
            this.draught = draught;
        }

        public String getEta() {
            return eta;
        }

        public void setEta(String eta) {
            this.eta = eta;
        }

        public String getFleet() {
            return fleet;
        }

        public void setFleet(String fleet) {
            this.fleet = fleet;
        }

        public String getHeading() {
            return heading;
        }

        public void setHeading(String heading) {
            this.heading = heading;
        }

        public String getImo() {
            return imo;
        }

        public void setImo(String imo) {
            this.imo = imo;
        }

        /**
         * The lat and lon accessors come before the length accessors, unlike the field order; this
         * order has no effect on parsing.
         */
        public String getLat() {
            return lat;
        }

        public void setLat(String lat) {
            this.lat = lat;
        }

        public String getLon() {
            return lon;
        }

        public void setLon(String lon) {
            this.lon = lon;
        }

        public String getLength() {
            return length;
        }

        public void setLength(String length) {
            this.length = length;
        }

        public String getMmsi() {
            return mmsi;
        }

        public void setMmsi(String mmsi) {
            this.mmsi = mmsi;
        }

        public String getNationality() {
            return nationality;
        }

        public void setNationality(String nationality) {
            this.nationality = nationality;
        }

        public String getNavStatus() {
            return navStatus;
        }

        public void setNavStatus(String navStatus) {
            this.navStatus = navStatus;
        }

        public String getPosTime() {
            return posTime;
        }

        public void setPosTime(String posTime) {
            this.posTime = posTime;
        }

        public String getShipStatus() {
            return shipStatus;
        }

        public void setShipStatus(String shipStatus) {
            this.shipStatus = shipStatus;
        }

        public String getShipType() {
            return shipType;
        }

        public void setShipType(String shipType) {
            this.shipType = shipType;
        }

        public String getShipNameEn() {
            return shipNameEn;
        }

        public void setShipNameEn(String shipNameEn) {
            this.shipNameEn = shipNameEn;
        }

        public String getShipNameZh() {
            return shipNameZh;
        }

        public void setShipNameZh(String shipNameZh) {
            this.shipNameZh = shipNameZh;
        }

        public String getSpeed() {
            return speed;
        }

        public void setSpeed(String speed) {
            this.speed = speed;
        }

    }
}
