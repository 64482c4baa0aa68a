/*
 * Carries one boolean refresh flag to whoever receives the message. The flag is set at
 * construction and can be changed later through the setter.
 */
package com.velrefen.model.eventbus;

public class DeleteReportEventMessage {
    private boolean refreshFlg;

    public DeleteReportEventMessage(boolean refreshFlg) {
        this.refreshFlg = refreshFlg;
    }

    public boolean isRefreshFlg() {
        return refreshFlg;
    }

    public void setRefreshFlg(boolean refreshFlg) {
        this.refreshFlg = refreshFlg;
    }
}
