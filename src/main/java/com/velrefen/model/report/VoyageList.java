/*
 * Reads the list under JSON key r into voyagePlanList through the annotation, not the field name,
 * so the field can be renamed safely.
 */
package com.velrefen.model.report;

import com.google.gson.annotations.SerializedName;
import com.velrefen.model.request.BaseResponse;

import java.util.List;

public class VoyageList extends BaseResponse {

    @SerializedName("r")
    private List<VoyagePlan> voyagePlanList;

    public List<VoyagePlan> getVoyagePlanList() {
        return voyagePlanList;
    }

    public void setVoyagePlanList(List<VoyagePlan> voyagePlanList) {
        this.voyagePlanList = voyagePlanList;
    }

}
