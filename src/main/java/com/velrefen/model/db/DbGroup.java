/*
 * Persists one ship group as a row of ts_ship_group through xUtils column annotations, with a
 * plain getter and setter for each column. A caller fills the fields and hands the object to the
 * database layer, which writes each annotated field to its column and sets them again by
 * reflection when it loads a row.
 */
package com.velrefen.model.db;

import org.xutils.db.annotation.Column;
import org.xutils.db.annotation.Table;

/**
 * A ship group. userId is the ship's own user.
 */
@Table(name = "ts_ship_group")
public class DbGroup {
    /**
     * With autoGen false the database assigns no key, so groupId must be set before saving, and
     * two saves with the same id target the same row.
     */
    @Column(name = "group_id", isId = true, autoGen = false)
    private long groupId;

    @Column(name = "group_name")
    private String groupName;

    @Column(name = "mmsi")
    private String mmsi;

    @Column(name = "imei")
    private String imei;

    @Column(name = "user_id")
    private String userId;

    /**
     * True until the user has opened the group once.
     */
    @Column(name = "is_first")
    private boolean isFirst;

    public long getGroupId() {
        return groupId;
    }

    public void setGroupId(long groupId) {
        this.groupId = groupId;
    }

    public String getGroupName() {
        return groupName;
    }

    public void setGroupName(String groupName) {
        this.groupName = groupName;
    }

    public String getMmsi() {
        return mmsi;
    }

    public void setMmsi(String mmsi) {
        this.mmsi = mmsi;
    }

    public String getImei() {
        return imei;
    }

    public void setImei(String imei) {
        this.imei = imei;
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public boolean isFirst() {
        return isFirst;
    }

    public void setFirst(boolean first) {
        isFirst = first;
    }
}
