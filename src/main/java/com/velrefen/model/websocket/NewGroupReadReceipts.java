/*
 * Carries a batch of group read receipts as a list of DbGroupMessageStatus. The constructor and
 * setter keep the given list itself, and the no-argument constructor leaves it null.
 */
package com.velrefen.model.websocket;

import com.velrefen.model.db.DbGroupMessageStatus;

import java.util.List;

public class NewGroupReadReceipts {
    private List<DbGroupMessageStatus> receipts;

    public NewGroupReadReceipts() {
    }

    public NewGroupReadReceipts(List<DbGroupMessageStatus> receipts) {
        this.receipts = receipts;
    }

    public List<DbGroupMessageStatus> getReceipts() {
        return receipts;
    }

    public void setReceipts(List<DbGroupMessageStatus> receipts) {
        this.receipts = receipts;
    }
}
