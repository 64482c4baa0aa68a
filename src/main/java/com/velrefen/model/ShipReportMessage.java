package com.velrefen.model;

import java.io.Serializable;

/**
 * Serializable so it can travel in an Intent or Bundle, and every field must stay Serializable. No
 * serialVersionUID is declared, so changing the fields changes the computed id.
 */
public class ShipReportMessage implements Serializable {
    private String ship_name;
    private String id;
    private String posttime;
    private String genre;
    private String mmsi;
    private String temp_genre;
    /**
     * Under default Gson naming each field name is its key, so the mixed camel case and underscore
     * forms must match the payload exactly.
     */
    private String voyageId;
    private String voyageName;
    private String temp_id;
    private String temp_genre_human;
    private String app_id;

    public String getShip_name() {
        return ship_name;
    }

    public void setShip_name(String ship_name) {
        this.ship_name = ship_name;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getPosttime() {
        return posttime;
    }

    public void setPosttime(String posttime) {
        this.posttime = posttime;
    }

    public String getGenre() {
        return genre;
    }

    public void setGenre(String genre) {
        this.genre = genre;
    }

    public String getMmsi() {
        return mmsi;
    }

    public void setMmsi(String mmsi) {
        this.mmsi = mmsi;
    }

    public String getTemp_genre() {
        return temp_genre;
    }

    public void setTemp_genre(String temp_genre) {
        this.temp_genre = temp_genre;
    }

    public String getVoyageId() {
        return voyageId;
    }

    public void setVoyageId(String voyageId) {
        this.voyageId = voyageId;
    }

    public String getVoyageName() {
        return voyageName;
    }

    public void setVoyageName(String voyageName) {
        this.voyageName = voyageName;
    }

    public String getTemp_id() {
        return temp_id;
    }

    public void setTemp_id(String temp_id) {
        this.temp_id = temp_id;
    }

    public String getTemp_genre_human() {
        return temp_genre_human;
    }

    public void setTemp_genre_human(String temp_genre_human) {
        this.temp_genre_human = temp_genre_human;
    }

    public String getApp_id() {
        return app_id;
    }

    public void setApp_id(String app_id) {
        this.app_id = app_id;
    }
}
