/*
 * Carries a list of TemplateListMessage entries under JSON key r, alongside the members inherited
 * from BaseResponse.
 */
package com.velrefen.model.request;

import com.velrefen.model.TemplateListMessage;

import java.util.List;

public class TemplateListResponse extends BaseResponse {

    // field name is the JSON key
    private List<TemplateListMessage> r;

    public List<TemplateListMessage> getR() {
        return r;
    }

    public void setR(List<TemplateListMessage> r) {
        this.r = r;
    }
}
