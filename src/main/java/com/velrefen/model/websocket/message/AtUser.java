/*
 * Names one mentioned user by id under the JSON key u_id; @Expose keeps the field in Gson builds
 * that serialize only exposed fields.
 */
package com.velrefen.model.websocket.message;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class AtUser {

    @SerializedName("u_id")
    @Expose
    private String atUserId;

    public AtUser() {
    }

    public AtUser(String atUserId) {
        this.atUserId = atUserId;
    }

    public String getAtUserId() {
        return atUserId;
    }

    public void setAtUserId(String atUserId) {
        this.atUserId = atUserId;
    }
}
