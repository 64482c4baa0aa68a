/*
 * Stores the raw content of each received socket frame with the message id it came under, so the
 * original text can be read back later.
 */
package com.velrefen.model.db;

import org.xutils.db.annotation.Column;
import org.xutils.db.annotation.Table;

/**
 * The raw content string of a received socket frame, kept per message id.
 */
@Table(name = "ts_ship_origin_data")
public class DbOriginData {
    /**
     * Assigned by the database on insert, so an object built with the two-argument constructor has
     * id 0 until it is saved.
     */
    @Column(name = "id", isId = true, autoGen = true)
    private int id;

    @Column(name = "msg_id")
    private long msgId;

    @Column(name = "content")
    private String content;

    /**
     * The database layer needs this empty constructor to build rows when loading them.
     */
    public DbOriginData() {
    }

    public DbOriginData(long msgId, String content) {
        this.msgId = msgId;
        this.content = content;
    }
}
