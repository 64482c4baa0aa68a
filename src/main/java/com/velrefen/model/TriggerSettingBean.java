/*
 * Response listing the user's ships, each a ResultBean with mmsi, shipName and a text alert
 * switch.
 */
package com.velrefen.model;

import com.velrefen.model.request.NewBaseResponse;

import java.util.List;

/**
 * The user's ships with their alert switches.
 */
public class TriggerSettingBean extends NewBaseResponse {
    private List<ResultBean> result;

    public List<ResultBean> getResult() {
        return result;
    }

    /**
     * isOpen is text like the area switch, so compare it with "1" rather than parse it.
     */
    public static class ResultBean {
        private String mmsi;
        private String shipName;
        /**
         * "1" means on.
         */
        private String isOpen;

        public String getMmsi() {
            return mmsi;
        }

        public String getShipName() {
            return shipName;
        }

        public String getIsOpen() {
            return isOpen;
        }
    }
}
