/*
 * Deserialization target holding a list of ShipListMessage items under JSON key r, alongside the
 * members it inherits from BaseResponse.
 */
package com.velrefen.model.report;

import com.velrefen.model.ShipListMessage;
import com.velrefen.model.request.BaseResponse;

import java.util.List;

public class ShipListReport extends BaseResponse {

    // field name is the JSON key
    private List<ShipListMessage> r;

    public List<ShipListMessage> getR() {
        return r;
    }

    public void setR(List<ShipListMessage> r) {
        this.r = r;
    }

}
