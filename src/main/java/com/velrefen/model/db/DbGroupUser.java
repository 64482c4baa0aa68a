/*
 * Stores one member of a ship group, with name, position, avatar and a removal flag, keyed by the
 * pair of group and user. Its createTable method gives a CREATE TABLE statement for the same
 * table, and that statement is what declares the pair as the primary key. Marking a member removed
 * keeps the row, so the member's name and image can still be looked up.
 */
package com.velrefen.model.db;

import org.xutils.db.annotation.Column;
import org.xutils.db.annotation.Table;

/**
 * group_id and user_id together form the key, so a user has one row per group.
 */
@Table(name = "ts_ship_group_user")
public class DbGroupUser {
    /**
     * Both key fields carry isId; saving a second row with the same group and user collides with
     * the composite primary key declared in createTable rather than adding a row.
     */
    @Column(name = "group_id", isId = true, autoGen = false)
    private long groupId;

    /**
     * Text, not a number, so it is compared as a string when matched against the socket's fromId
     * and toId.
     */
    @Column(name = "user_id", isId = true, autoGen = false)
    private String userId;

    @Column(name = "user_name")
    private String userName;

    @Column(name = "user_position")
    private String userPosition;

    @Column(name = "head_image")
    private String headImage;

    /**
     * True when the user was removed from the group.
     */
    @Column(name = "is_delete")
    private boolean isDelete;

    public void setGroupId(long groupId) {
        this.groupId = groupId;
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public void setUserPosition(String userPosition) {
        this.userPosition = userPosition;
    }

    public String getHeadImage() {
        return headImage;
    }

    public void setHeadImage(String headImage) {
        this.headImage = headImage;
    }

    public boolean isDelete() {
        return isDelete;
    }

    public void setDelete(boolean delete) {
        isDelete = delete;
    }

    //@language=SQL
    public static String createTable() {
        // Must match the annotations above; the boolean is held in an integer column.
        return "CREATE TABLE ts_ship_group_user " +
                "(group_id integer(32), " +
                "user_id varchar(20), " +
                "user_name varchar(50), " +
                "user_position varchar(50), " +
                "head_image varchar(255), " +
                "is_delete integer(1), " +
                "primary key (group_id, user_id))";
    }
}
