/*
 * Wraps a single JudgeSailMessage object, not a list, under JSON key r, beside the members of
 * BaseResponse.
 */
package com.velrefen.model.request;

import com.velrefen.model.JudgeSailMessage;

public class JudgeSailRequest extends BaseResponse {

    // field name is the JSON key
    private JudgeSailMessage r;

    public JudgeSailMessage getR() {
        return r;
    }

    public void setR(JudgeSailMessage r) {
        this.r = r;
    }
}
