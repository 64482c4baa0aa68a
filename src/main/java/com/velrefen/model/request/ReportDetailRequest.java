/*
 * Carries a list of ReportDetailMessage entries under JSON key r, on top of the members it
 * inherits from BaseResponse.
 */
package com.velrefen.model.request;

import com.velrefen.model.ReportDetailMessage;

import java.util.List;

public class ReportDetailRequest extends BaseResponse {

    // field name is the JSON key
    private List<ReportDetailMessage> r;

    public List<ReportDetailMessage> getR() {
        return r;
    }

    public void setR(List<ReportDetailMessage> r) {
        this.r = r;
    }
}
