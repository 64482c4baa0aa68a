/*
 * Row of the ship filter list holding mmsi, name and name_en. mmsi, name and selectTag have
 * setters so rows can be built or marked in code, while name_en can only be read.
 */
package com.velrefen.model;

/**
 * A ship in the ship filter list. selectTag is local: the row is the current filter.
 */
public class ShipListMessage {
    private String mmsi;
    private String name;
    private String name_en;
    private boolean selectTag;

    public String getMmsi() {
        return mmsi;
    }

    public void setMmsi(String mmsi) {
        this.mmsi = mmsi;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getName_en() {
        return name_en;
    }

    public boolean isSelectTag() {
        return selectTag;
    }

    public void setSelectTag(boolean selectTag) {
        this.selectTag = selectTag;
    }
}
