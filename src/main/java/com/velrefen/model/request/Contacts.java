/*
 * Wraps the contacts answer. Gson maps the JSON key "r" to result, which holds the individual
 * contacts and the ship groups, each group with its own member list.
 */
package com.velrefen.model.request;

import com.google.gson.annotations.SerializedName;
import com.velrefen.model.User;

import java.util.List;

/**
 * Contacts answer: the user's contacts and ship groups under "r".
 */
public class Contacts extends BaseResponse {
    /**
     * Null when the answer has no "r" key, so callers must check it before reading the lists.
     */
    @SerializedName("r")
    private Result result;

    public Result getResult() {
        return result;
    }

    public static class Result {
        private List<User> contacts;
        private List<GroupContact> groups;

        public List<User> getContacts() {
            return contacts;
        }

        public List<GroupContact> getGroups() {
            return groups;
        }
    }
}
