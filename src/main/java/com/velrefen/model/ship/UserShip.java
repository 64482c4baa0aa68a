/*
 * Stores a ship linked to a user in two forms: as a row of the ts_ship table through xUtils'
 * @Table and @Column, and as an object read by Gson with short JSON keys. Each field carries its
 * own column name and, except id and userId, a separate JSON key. The database and wire names can
 * therefore change independently of each other and of the Java names.
 */
package com.velrefen.model.ship;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

import org.xutils.db.annotation.Column;
import org.xutils.db.annotation.Table;

/**
 * 船舶表
 */
@Table(name = "ts_ship")
public class UserShip implements Serializable {
    @Column(name = "id", isId = true, autoGen = true)
    private int id;
    @Column(name = "user_id")
    private String userId;
    @Column(name = "mmsi")
    @SerializedName("ms")
    private String mmsi;
    @Column(name = "did")
    @SerializedName("did")
    private String did;
    @Column(name = "head_image")
    @SerializedName("hd")
    private String headImage;
    /**
     * The JSON key pid and the column contact_id both land in contact; the three names differ, and
     * only the annotations link them.
     */
    @SerializedName("pid")
    @Column(name = "contact_id")
    private String contact;
    @Column(name = "ship_name_zh")
    @SerializedName("sam")
    private String shipNameZH;
    @Column(name = "ship_name_en")
    @SerializedName("sem")
    private String shipNameEN;
    @Column(name = "user_name")
    @SerializedName("un")
    private String userName;
    @Column(name = "user_position")
    @SerializedName("pos")
    private String userPosition;
    @Column(name = "mobile")
    @SerializedName("tm")
    private String mobile;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getMobile() {
        return mobile;
    }

    public void setMobile(String mobile) {
        this.mobile = mobile;
    }

    public String getMmsi() {
        return mmsi;
    }

    public void setMmsi(String mmsi) {
        this.mmsi = mmsi;
    }

    public String getDid() {
        return did;
    }

    public void setDid(String did) {
        this.did = did;
    }

    public String getHeadImage() {
        return headImage;
    }

    public void setHeadImage(String headImage) {
        this.headImage = headImage;
    }

    public String getContact() {
        return contact;
    }

    public void setContact(String contact) {
        this.contact = contact;
    }

    public String getShipNameEN() {
        return shipNameEN;
    }

    public void setShipNameEN(String shipNameEN) {
        this.shipNameEN = shipNameEN;
    }

    public String getShipNameZH() {
        return shipNameZH;
    }

    public void setShipNameZH(String shipNameZH) {
        this.shipNameZH = shipNameZH;
    }

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public String getUserPosition() {
        return userPosition;
    }

    public void setUserPosition(String userPosition) {
        this.userPosition = userPosition;
    }
}
