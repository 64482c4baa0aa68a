/*
 * Carries one boolean refresh flag to whoever receives the message. The flag is set at
 * construction and can be changed later through the setter.
 */
package com.velrefen.model.eventbus;

public class VoyageRefreshEventMessage {
    private boolean refreshFlg;

    public VoyageRefreshEventMessage(boolean refreshFlg) {
        this.refreshFlg = refreshFlg;
    }

    public boolean isRefreshFlg() {
        return refreshFlg;
    }

    public void setRefreshFlg(boolean refreshFlg) {
        this.refreshFlg = refreshFlg;
    }
}
