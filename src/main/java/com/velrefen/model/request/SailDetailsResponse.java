/*
 * Wraps one SailDetailsMessage object under JSON key r, together with the members inherited from
 * BaseResponse.
 */
package com.velrefen.model.request;

import com.velrefen.model.SailDetailsMessage;

public class SailDetailsResponse extends BaseResponse {

    // field name is the JSON key
    private SailDetailsMessage r;

    public SailDetailsMessage getR() {
        return r;
    }

    public void setR(SailDetailsMessage r) {
        this.r = r;
    }
}
