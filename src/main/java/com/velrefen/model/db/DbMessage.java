/*
 * Stores one-to-one chat and ship-event messages in ts_ship_message, using the shared
 * BaseDbMessage columns plus one auto_analyse flag.
 */
package com.velrefen.model.db;

import org.xutils.db.annotation.Column;
import org.xutils.db.annotation.Table;

/**
 * A one-to-one chat or ship-event message row.
 */
@Table(name = "ts_ship_message")
public class DbMessage extends BaseDbMessage {
    @Column(name = "auto_analyse")
    private boolean autoAnalyse;

    public DbMessage() {
    }

    public DbMessage(String content) {
        super(content);
    }

    public void setAutoAnalyse(boolean autoAnalyse) {
        this.autoAnalyse = autoAnalyse;
    }
}
