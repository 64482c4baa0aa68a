package com.velrefen.model;

import com.google.gson.annotations.SerializedName;
import com.velrefen.model.request.BaseResponse;

import java.util.List;

/**
 * The payload sits under the key "r". The shared response fields come from BaseResponse.
 */
public class SyncMessages extends BaseResponse {
    @SerializedName("r")
    private Results results;

    public Results getResults() {
        return results;
    }

    public void setResults(Results results) {
        this.results = results;
    }

    /**
     * Three buckets: "system" is one object with its own unread count, while "group" and "single"
     * are lists. A missing key leaves null, not an empty list.
     */
    public static class Results {
        @SerializedName("system")
        private SyncMessageAssistant syncMessageAssistant;
        @SerializedName("group")
        private List<SyncMessage> groupMessages;
        /**
         * This field holds the "single" key only, not every message.
         */
        @SerializedName("single")
        private List<SyncMessage> messages;

        public SyncMessageAssistant getSyncMessageAssistant() {
            return syncMessageAssistant;
        }

        public void setSyncMessageAssistant(SyncMessageAssistant syncMessageAssistant) {
            this.syncMessageAssistant = syncMessageAssistant;
        }

        public List<SyncMessage> getGroupMessages() {
            return groupMessages;
        }

        public void setGroupMessages(List<SyncMessage> groupMessages) {
            this.groupMessages = groupMessages;
        }

        public List<SyncMessage> getMessages() {
            return messages;
        }

        public void setMessages(List<SyncMessage> messages) {
            this.messages = messages;
        }
    }
}
