/*
 * Adds the logged-in user, read by Gson from the JSON key "r", to the common envelope.
 */
package com.velrefen.model.request;

import com.google.gson.annotations.SerializedName;
import com.velrefen.model.UserInfo;

/**
 * Login answer; the user sits under "r" and is null when the login failed.
 */
public class LoginResponse extends BaseResponse {
    @SerializedName("r")
    private UserInfo userInfo;

    public UserInfo getUserInfo() {
        return userInfo;
    }
}
