package com.velrefen.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

import org.xutils.db.annotation.Column;
import org.xutils.db.annotation.Table;

/**
 * Stored in table ts_user and parsed from JSON with short keys. The column names and JSON names
 * are separate sets.
 */
@Table(name = "ts_user")
public class User implements Serializable {

    /**
     * user_id is the primary key. autoGen is off, so the caller must set it before saving.
     */
    @Column(name = "user_id", isId = true, autoGen = false)
    @Expose
    @SerializedName(value = "id")
    private String userId;

    @Expose
    @SerializedName(value = "ms")
    @Column(name = "mmsi")
    private String mmsi;

    @Expose
    @SerializedName(value = "un")
    @Column(name = "user_name")
    private String name;

    @Expose
    @SerializedName(value = "pos")
    @Column(name = "user_type")
    private String userType;

    @Expose
    @SerializedName(value = "f")
    @Column(name = "iot_type")
    private String iotType;

    /**
     * phone has no Expose, so a Gson that takes only exposed fields skips it. A default Gson still
     * reads "tm".
     */
    @SerializedName(value = "tm")
    @Column(name = "phone")
    private String phone;

    @Expose
    @SerializedName(value = "hd")
    @Column(name = "head_image")
    private String headImage;

    /**
     * Has no Column, so it is never stored in ts_user.
     */
    @Expose
    @SerializedName("gp_dele")
    private String isGroupDelete;

    /**
     * Has no SerializedName, so the JSON key is "isFriend". It is stored as is_friend.
     */
    @Expose
    @Column(name = "is_friend")
    private boolean isFriend;

    /**
     * Has neither a Column nor Expose, so it is not stored in the table.
     */
    private int userTypeId;

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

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

    public String getUserType() {
        return userType;
    }

    public void setUserType(String userType) {
        this.userType = userType;
    }

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public String getHeadImage() {
        return headImage;
    }

    public void setHeadImage(String headImage) {
        this.headImage = headImage;
    }

    public String getIsGroupDelete() {
        return isGroupDelete;
    }

    public void setIsGroupDelete(String isGroupDelete) {
        this.isGroupDelete = isGroupDelete;
    }

    public boolean isFriend() {
        return isFriend;
    }

    public void setFriend(boolean friend) {
        isFriend = friend;
    }

    public int getUserTypeId() {
        return userTypeId;
    }

    public void setUserTypeId(int userTypeId) {
        this.userTypeId = userTypeId;
    }

    public String getIotType() {
        return iotType;
    }

    public void setIotType(String iotType) {
        this.iotType = iotType;
    }

    @Override
    public String toString() {
        // Lists only id, name, type and type id. mmsi, phone and image are left out.
        return "User{" +
                ", userId=" + userId +
                ", name='" + name + '\'' +
                ", userType='" + userType + '\'' +
                ", userTypeId=" + userTypeId +
                '}';
    }
}
