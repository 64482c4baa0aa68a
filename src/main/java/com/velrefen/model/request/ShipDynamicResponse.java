/*
 * Reads the list under JSON key r into shipDynamic; the annotation, not the field name, ties the
 * two, so the field can be renamed.
 */
package com.velrefen.model.request;

import com.google.gson.annotations.SerializedName;
import com.velrefen.model.ship.ShipDynamic;

import java.util.List;

public class ShipDynamicResponse extends BaseResponse {

    @SerializedName("r")
    private List<ShipDynamic> shipDynamic;

    public List<ShipDynamic> getShipDynamic() {
        return shipDynamic;
    }

    public void setShipDynamic(List<ShipDynamic> shipDynamic) {
        this.shipDynamic = shipDynamic;
    }

}
