/*
 * Wraps a Gson-read event whose payload sits under the userinfo key; getContent() is null when
 * that key is absent.
 */
package com.velrefen.model.ship;

import com.google.gson.annotations.SerializedName;

public class ShipEventPush {
    @SerializedName("userinfo")
    private ShipEventPushContent content;

    public ShipEventPushContent getContent() {
        return content;
    }

    public void setContent(ShipEventPushContent content) {
        this.content = content;
    }
}
