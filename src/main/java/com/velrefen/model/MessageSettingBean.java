package com.velrefen.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.velrefen.model.request.NewBaseResponse;

import java.util.List;

public class MessageSettingBean extends NewBaseResponse {
    /**
     * The list arrives under the JSON key "result". Expose keeps it for Gson instances that only
     * take exposed fields.
     */
    @Expose
    @SerializedName("result")
    private List<NotifySettingBean> msgSettings;

    public List<NotifySettingBean> getMsgSettings() {
        return msgSettings;
    }

    public void setMsgSettings(List<NotifySettingBean> msgSettings) {
        this.msgSettings = msgSettings;
    }
}
