/*
 * Models a response whose JSON key r holds one AppUpdateInfo object. That object carries a
 * download address, version strings, description text, a force flag and a release time, all kept
 * as strings.
 */
package com.velrefen.model.request;

import com.google.gson.annotations.SerializedName;

public class AppUpdate extends BaseResponse {

    @SerializedName("r")
    private AppUpdateInfo result;

    public AppUpdateInfo getResult() {
        return result;
    }

    public void setResult(AppUpdateInfo result) {
        this.result = result;
    }

    public static class AppUpdateInfo {
        /**
         * Each JSON key is named explicitly, so the Java fields can be renamed without breaking
         * parsing.
         */
        @SerializedName("appUrl")
        private String appUrl;
        @SerializedName("appVersion")
        private String appVersion;
        /**
         * The key is lower-case areaversion, unlike the camel-case field; a payload that sends
         * areaVersion would leave this field null.
         */
        @SerializedName("areaversion")
        private String areaVersion;
        /**
         * JSON key cont fills the field content.
         */
        @SerializedName("cont")
        private String content;
        /**
         * The force flag is a string, not a boolean, so callers must compare its text instead of
         * testing it directly.
         */
        @SerializedName("isForceUpdate")
        private String isForceUpdate;
        /**
         * The release time stays unparsed text.
         */
        @SerializedName("releaseTime")
        private String releaseTime;

        public String getAppUrl() {
            return appUrl;
        }

        public void setAppUrl(String appUrl) {
            this.appUrl = appUrl;
        }

        public String getAppVersion() {
            return appVersion;
        }

        public void setAppVersion(String appVersion) {
            this.appVersion = appVersion;
        }

        public String getAreaVersion() {
            return areaVersion;
        }

        public void setAreaVersion(String areaVersion) {
            this.areaVersion = areaVersion;
        }

        public String getContent() {
            return content;
        }

        public void setContent(String content) {
            this.content = content;
        }

        public String getIsForceUpdate() {
            return isForceUpdate;
        }

        public void setIsForceUpdate(String isForceUpdate) {
            this.isForceUpdate = isForceUpdate;
        }

        public String getReleaseTime() {
            return releaseTime;
        }

        public void setReleaseTime(String releaseTime) {
            this.releaseTime = releaseTime;
        }
    }
}
