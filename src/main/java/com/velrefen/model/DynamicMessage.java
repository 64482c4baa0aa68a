package com.velrefen.model;

/**
 * Holds a ship's current status. Every value, numeric ones included, is a String, so callers must
 * parse it and expect null or empty text.
 */
public class DynamicMessage {
    private String name;
    private String track_name;
    private String status;
    private String status_hm;
    private String status_code;
    private String departure_port;
    private String destination_port;
    /**
     * Speed, course and draft are plain strings with no unit attached. Any unit handling is up to
     * the caller.
     */
    private String speed;
    private String course;
    private String draft;
    private String remain_heavy_oil;
    private String remain_light_oil;
    private String fresh_water;
    private String pre_time;
    private String pre_port;
    /**
     * postime is kept exactly as received, with no parsing or time zone handling here.
     */
    private String postime;
    private String duration;
    private String load_duration;
    /**
     * new_track is the only nested object and stays null when absent.
     */
    private DynamicnewVoyageMessage new_track;
    /**
     * There are no SerializedName annotations, so a Gson mapping uses the field names as keys.
     * Renaming a field changes which key it reads.
     */
    private String mmsi;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getTrack_name() {
        return track_name;
    }

    public void setTrack_name(String track_name) {
        this.track_name = track_name;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public String getStatus_hm() {
        return status_hm;
    }

    public void setStatus_hm(String status_hm) {
        this.status_hm = status_hm;
    }

    public String getStatus_code() {
        return status_code;
    }

    public void setStatus_code(String status_code) {
        this.status_code = status_code;
    }

    public String getDeparture_port() {
        return departure_port;
    }

    public void setDeparture_port(String departure_port) {
        this.departure_port = departure_port;
    }

    public String getDestination_port() {
        return destination_port;
    }

    public void setDestination_port(String destination_port) {
        this.destination_port = destination_port;
    }

    public String getSpeed() {
        return speed;
    }

    public void setSpeed(String speed) {
        this.speed = speed;
    }

    public String getCourse() {
        return course;
    }

    public void setCourse(String course) {
        this.course = course;
    }

    public String getDraft() {
        return draft;
    }

    public void setDraft(String draft) {
        this.draft = draft;
    }

    public String getRemain_heavy_oil() {
        return remain_heavy_oil;
    }

    public void setRemain_heavy_oil(String remain_heavy_oil) {
        this.remain_heavy_oil = remain_heavy_oil;
    }

    public String getRemain_light_oil() {
        return remain_light_oil;
    }

    public void setRemain_light_oil(String remain_light_oil) {
        this.remain_light_oil = remain_light_oil;
    }

    public String getFresh_water() {
        return fresh_water;
    }

    public void setFresh_water(String fresh_water) {
        this.fresh_water = fresh_water;
    }

    public String getPre_time() {
        return pre_time;
    }

    public void setPre_time(String pre_time) {
        this.pre_time = pre_time;
    }

    public String getPre_port() {
        return pre_port;
    }

    public void setPre_port(String pre_port) {
        this.pre_port = pre_port;
    }

    public String getPostime() {
        return postime;
    }

    public void setPostime(String postime) {
        this.postime = postime;
    }

    public String getDuration() {
        return duration;
    }

    public void setDuration(String duration) {
        this.duration = duration;
    }

    public String getLoad_duration() {
        return load_duration;
    }

    public void setLoad_duration(String load_duration) {
        this.load_duration = load_duration;
    }

    public DynamicnewVoyageMessage getNew_track() {
        return new_track;
    }

    public void setNew_track(DynamicnewVoyageMessage new_track) {
        this.new_track = new_track;
    }

    public String getMmsi() {
        return mmsi;
    }

    public void setMmsi(String mmsi) {
        this.mmsi = mmsi;
    }
}
