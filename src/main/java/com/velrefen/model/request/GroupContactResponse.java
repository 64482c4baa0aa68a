/*
 * Lists the members of one group. The nested GroupContact shares its simple name with
 * model.request.GroupContact in the same package. Inside this file the name means the nested
 * class, so other code has to write GroupContactResponse.GroupContact to reach it.
 */
package com.velrefen.model.request;

import java.util.List;

/**
 * Members of one group.
 */
public class GroupContactResponse extends BaseResponse {
    /**
     * Resolves to the nested member class below, not to the package-level ship group class.
     */
    private List<GroupContact> groupContacts;

    public List<GroupContact> getGroupContacts() {
        return groupContacts;
    }

    /**
     * A group member (not the ship group of model.request.GroupContact).
     */
    public static class GroupContact {
        /**
         * Every field is text, so a userType or mmsi check must compare strings.
         */
        private String userId;
        private String headImage;
        private String mmsi;
        private String userType;
        private String mobile;

        public String getUserId() {
            return userId;
        }

        public String getHeadImage() {
            return headImage;
        }

        public String getMmsi() {
            return mmsi;
        }

        public String getUserType() {
            return userType;
        }

        public String getMobile() {
            return mobile;
        }
    }
}
