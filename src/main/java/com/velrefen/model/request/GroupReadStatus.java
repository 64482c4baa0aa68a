/*
 * Reads a list of per-recipient read states from JSON key r. Each ReadStatus pairs a message id
 * and a recipient id with read, iot and at markers. Every field is text, so any numeric or yes/no
 * meaning is left to the caller.
 */
package com.velrefen.model.request;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class GroupReadStatus extends BaseResponse {

    @SerializedName("r")
    private List<ReadStatus> readStatusList;

    public static class ReadStatus {
        /**
         * msgId is a string here but a long in DbGroupMessageStatus, so moving a value between the
         * two needs parsing.
         */
        @SerializedName("msg_id")
        private String msgId;
        @SerializedName("to_id")
        private String toId;
        @SerializedName("is_read")
        private String isRead;
        /**
         * is_iot has no matching column in DbGroupMessageStatus.
         */
        @SerializedName("is_iot")
        private String isIot;
        @SerializedName("is_at")
        private String isAt;

        public String getMsgId() {
            return msgId;
        }

        public void setMsgId(String msgId) {
            this.msgId = msgId;
        }

        public String getToId() {
            return toId;
        }

        public void setToId(String toId) {
            this.toId = toId;
        }

        public String getIsRead() {
            return isRead;
        }

        public void setIsRead(String isRead) {
            this.isRead = isRead;
        }

        public String getIsIot() {
            return isIot;
        }

        public void setIsIot(String isIot) {
            this.isIot = isIot;
        }

        public String getIsAt() {
            return isAt;
        }

        public void setIsAt(String isAt) {
            this.isAt = isAt;
        }
    }

    public List<ReadStatus> getReadStatusList() {
        return readStatusList;
    }

    public void setReadStatusList(List<ReadStatus> readStatusList) {
        this.readStatusList = readStatusList;
    }
}
