/*
 * Maps one row of table ts_ship_group_message_status through xUtils annotations, pairing a message
 * id and a user id with read and at flags. The createTable statement builds the same table with a
 * composite primary key on msg_id and user_id, so each message holds at most one status row per
 * user.
 */
package com.velrefen.model.db;

import org.xutils.db.annotation.Column;
import org.xutils.db.annotation.Table;

@Table(name = "ts_ship_group_message_status")
public class DbGroupMessageStatus {
    @Column(autoGen = false, isId = true, name = "msg_id")
    private long msgId;

    @Column(autoGen = false, isId = true, name = "user_id")
    private String to;

    @Column(name = "is_read")
    private boolean isRead;

    @Column(name = "is_at")
    private boolean isAt;

    public long getMsgId() {
        return msgId;
    }

    public void setMsgId(long msgId) {
        this.msgId = msgId;
    }

    public String getTo() {
        return to;
    }

    public void setTo(String to) {
        this.to = to;
    }

    public boolean isRead() {
        return isRead;
    }

    public void setRead(boolean read) {
        isRead = read;
    }

    public boolean isAt() {
        return isAt;
    }

    public void setAt(boolean at) {
        isAt = at;
    }

    //@language=SQL
    public static String createTable() {
        // The column names here must match the @Column names above, because both describe the same
        // table.
        return "CREATE TABLE ts_ship_group_message_status " +
                "(msg_id integer(32), " +
                "user_id varchar(20), " +
                "is_read integer(1), " +
                "is_at integer(1), " +
                "primary key (msg_id, user_id))";
    }
}
