package com.velrefen.model;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class SyncMessageAssistant  {

    @SerializedName("message")
    private List<SyncMessageAssistantList> messages;
    /**
     * The JSON key is "unReadCount" while the field is named differently. The annotation must stay
     * if the field is renamed. The count is 0 when the key is missing.
     */
    @SerializedName("unReadCount")
    private int unReadCound;

    public List<SyncMessageAssistantList> getMessages() {
        return messages;
    }

    public void setMessages(List<SyncMessageAssistantList> messages) {
        this.messages = messages;
    }

    public int getUnReadCound() {
        return unReadCound;
    }

    public void setUnReadCound(int unReadCound) {
        this.unReadCound = unReadCound;
    }
}
