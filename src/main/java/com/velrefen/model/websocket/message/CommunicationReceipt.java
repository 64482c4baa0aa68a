/*
 * Read receipt item naming the server message id it confirms, written with the exposed-only Gson.
 */
package com.velrefen.model.websocket.message;

import com.google.gson.annotations.Expose;

/**
 * A read receipt item: {"msgId": "..."}.
 */
public class CommunicationReceipt {
    @Expose
    private String msgId;

    public CommunicationReceipt(String msgId) {
        this.msgId = msgId;
    }

    public String getMsgId() {
        return msgId;
    }
}
