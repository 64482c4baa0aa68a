/*
 * Describes a ship group as sent in the contacts answer, with its ship name, identifiers,
 * first-open flag and members. It is read-only and maps onto DbGroup, where shipName becomes
 * groupName.
 */
package com.velrefen.model.request;

import com.velrefen.model.User;

import java.util.List;

/**
 * A ship group in the contacts answer, with its members.
 */
public class GroupContact {
    private long groupId;
    private String shipName;
    private String mmsi;
    private String imei;
    /**
     * 1 when the user has not opened the group yet.
     */
    private int isFirst;
    private List<User> users;

    public long getGroupId() {
        return groupId;
    }

    public String getShipName() {
        return shipName;
    }

    public String getMmsi() {
        return mmsi;
    }

    public String getImei() {
        return imei;
    }

    public int getIsFirst() {
        return isFirst;
    }

    public List<User> getUsers() {
        return users;
    }
}
