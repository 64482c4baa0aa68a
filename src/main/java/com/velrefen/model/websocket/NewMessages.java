/*
 * Carries a batch of DbMessage records. The list passed in is stored as is, and it stays null when
 * the empty constructor is used.
 */
package com.velrefen.model.websocket;

import com.velrefen.model.db.DbMessage;

import java.util.List;

public class NewMessages {
    private List<DbMessage> messages;

    public NewMessages() {
    }

    public NewMessages(List<DbMessage> messages) {
        this.messages = messages;
    }

    public List<DbMessage> getMessages() {
        return messages;
    }

    public void setMessages(List<DbMessage> messages) {
        this.messages = messages;
    }
}
