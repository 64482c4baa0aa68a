/*
 * Event that carries the server message ids of read one-to-one messages, so subscribers can mark
 * the matching rows as read.
 */
package com.velrefen.model.websocket;

import java.util.List;

/**
 * The ids of one-to-one messages the other side has read. The list is stored as given, not
 * copied.
 */
public class NewReadReceipts {
    private List<Long> receipts;

    public NewReadReceipts(List<Long> receipts) {
        this.receipts = receipts;
    }

    public List<Long> getReceipts() {
        return receipts;
    }
}
