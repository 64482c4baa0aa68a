/*
 * Event that carries newly stored group messages, built either at once from a list or empty and
 * filled through setters.
 */
package com.velrefen.model.websocket;

import com.velrefen.model.db.DbGroupMessage;

import java.util.List;

/**
 * A batch of group messages, like NewMessages, plus the group they belong to. The list is stored
 * as given, not copied.
 */
public class NewGroupMessages {
    private List<DbGroupMessage> messages;
    private String groupId;

    public NewGroupMessages() {
    }

    /**
     * groupId stays null with this constructor until setGroupId is called, so subscribers
     * filtering by group must handle null.
     */
    public NewGroupMessages(List<DbGroupMessage> messages) {
        this.messages = messages;
    }

    public List<DbGroupMessage> getMessages() {
        return messages;
    }

    public void setMessages(List<DbGroupMessage> messages) {
        this.messages = messages;
    }

    public String getGroupId() {
        return groupId;
    }

    public void setGroupId(String groupId) {
        this.groupId = groupId;
    }
}
