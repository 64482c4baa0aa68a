/*
 * Adds two group-only flags, the mention flag and the all-read flag, to the common message columns
 * inherited from BaseDbMessage, and stores the result in its own table apart from one-to-one
 * messages. The content constructor passes the text to the shared base.
 */
package com.velrefen.model.db;

import org.xutils.db.annotation.Column;
import org.xutils.db.annotation.Table;

/**
 * A group chat message row; group_id holds the group id as text.
 */
@Table(name = "ts_ship_group_message")
public class DbGroupMessage extends BaseDbMessage {
    /**
     * True when the message mentions the current user.
     */
    @Column(name = "is_at")
    private boolean isAt;

    /**
     * Only a getter is given, so this flag changes only when the database layer fills the field
     * from the is_all_read column.
     */
    @Column(name = "is_all_read")
    private boolean isAllRead;

    public DbGroupMessage() {
    }

    public DbGroupMessage(String content) {
        super(content);
    }

    public void setAt(boolean at) {
        isAt = at;
    }

    public boolean isAllRead() {
        return isAllRead;
    }
}
