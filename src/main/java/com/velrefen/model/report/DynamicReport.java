/*
 * Deserialization target holding a list of DynamicMessage items under JSON key r, alongside the
 * members it inherits from BaseResponse.
 */
package com.velrefen.model.report;

import com.velrefen.model.DynamicMessage;
import com.velrefen.model.request.BaseResponse;

import java.util.List;

public class DynamicReport extends BaseResponse {

    // field name is the JSON key
    private List<DynamicMessage> r;

    public List<DynamicMessage> getR() {
        return r;
    }

    public void setR(List<DynamicMessage> r) {
        this.r = r;
    }
}
