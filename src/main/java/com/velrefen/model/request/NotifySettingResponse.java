/*
 * Reads the object under JSON key r into a Setting that holds four notification switches.
 */
package com.velrefen.model.request;

import com.google.gson.annotations.SerializedName;

public class NotifySettingResponse extends BaseResponse {

    @SerializedName("r")
    private Setting setting;

    /**
     * The JSON object is keyed by the digit strings 0 to 3, and each annotation binds one digit to
     * a named field: 0 message, 1 port call, 2 position report, 3 alarm report. Gson ignores keys
     * outside that range, and a missing key leaves its field null.
     */
    public static class Setting {
        /**
         * The values are kept as strings, so reading or changing a switch means comparing or
         * writing text.
         */
        @SerializedName("0")
        private String notifyMessage;
        @SerializedName("1")
        private String notifyPortCall;
        @SerializedName("2")
        private String notifyPositionReport;
        @SerializedName("3")
        private String notifyAlarmReport;

        public String getNotifyMessage() {
            return notifyMessage;
        }

        public void setNotifyMessage(String notifyMessage) {
            this.notifyMessage = notifyMessage;
        }

        public String getNotifyPortCall() {
            return notifyPortCall;
        }

        public void setNotifyPortCall(String notifyPortCall) {
            this.notifyPortCall = notifyPortCall;
        }

        public String getNotifyPositionReport() {
            return notifyPositionReport;
        }

        public void setNotifyPositionReport(String notifyPositionReport) {
            this.notifyPositionReport = notifyPositionReport;
        }

        public String getNotifyAlarmReport() {
            return notifyAlarmReport;
        }

        public void setNotifyAlarmReport(String notifyAlarmReport) {
            this.notifyAlarmReport = notifyAlarmReport;
        }
    }

    public Setting getSetting() {
        return setting;
    }

    public void setSetting(Setting setting) {
        this.setting = setting;
    }
}
