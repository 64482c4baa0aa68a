/*
 * Carries a list of ShipReportMessage entries under JSON key r, beside the members inherited from
 * BaseResponse.
 */
package com.velrefen.model.request;

import com.velrefen.model.ShipReportMessage;

import java.util.List;

public class ShipReportResponse extends BaseResponse {

    // field name is the JSON key
    private List<ShipReportMessage> r;

    public List<ShipReportMessage> getR() {
        return r;
    }

    public void setR(List<ShipReportMessage> r) {
        this.r = r;
    }

}
