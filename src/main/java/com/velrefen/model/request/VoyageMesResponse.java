/*
 * Carries a list of VoyageManagementListMessage entries under JSON key r, alongside the members
 * inherited from BaseResponse.
 */
package com.velrefen.model.request;

import com.velrefen.model.VoyageManagementListMessage;

import java.util.List;

public class VoyageMesResponse extends BaseResponse {
    // field name is the JSON key
    private List<VoyageManagementListMessage> r;

    public List<VoyageManagementListMessage> getR() {
        return r;
    }

    public void setR(List<VoyageManagementListMessage> r) {
        this.r = r;
    }
}
