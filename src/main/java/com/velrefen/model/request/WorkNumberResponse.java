/*
 * Wraps one WorkNumberMessage object under JSON key r, beside the members of BaseResponse.
 */
package com.velrefen.model.request;

import com.velrefen.model.WorkNumberMessage;

public class WorkNumberResponse extends BaseResponse {

    // field name is the JSON key
    private WorkNumberMessage r;

    public WorkNumberMessage getR() {
        return r;
    }

    public void setR(WorkNumberMessage r) {
        this.r = r;
    }
}
