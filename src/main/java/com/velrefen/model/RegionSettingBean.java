/*
 * Response listing the user's area groups, each a ResultBean with its id, display name and alert
 * switch; the list is returned as held.
 */
package com.velrefen.model;

import com.velrefen.model.request.NewBaseResponse;

import java.util.List;

/**
 * The user's area groups with their alert switches.
 */
public class RegionSettingBean extends NewBaseResponse {
    private List<ResultBean> result;

    public List<ResultBean> getResult() {
        return result;
    }

    /**
     * isOpen is text, so checks should compare it with "1" rather than parse it as a number.
     */
    public static class ResultBean {
        private String groupId;
        private String groupName;
        /**
         * "1" means on.
         */
        private String isOpen;

        public String getGroupId() {
            return groupId;
        }

        public String getGroupName() {
            return groupName;
        }

        public String getIsOpen() {
            return isOpen;
        }
    }
}
