/*
 * Reads the list of UserShip entries from JSON key dt, not the r key most sibling responses use,
 * into userShips.
 */
package com.velrefen.model.request;

import com.google.gson.annotations.SerializedName;
import com.velrefen.model.ship.UserShip;

import java.util.List;

public class UserShipListResponse extends BaseResponse {

    @SerializedName("dt")
    private List<UserShip> userShips;

    public List<UserShip> getUserShips() {
        return userShips;
    }

    public void setUserShips(List<UserShip> userShips) {
        this.userShips = userShips;
    }

}
