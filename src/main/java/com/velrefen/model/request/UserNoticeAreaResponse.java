/*
 * Adds to the envelope the list of alert areas the user follows; the list is null when the answer
 * has no such field.
 */
package com.velrefen.model.request;

import com.velrefen.model.area.UserArea;

import java.util.List;

/**
 * The alert areas the user follows.
 */
public class UserNoticeAreaResponse extends BaseResponse {
    private List<UserArea> userAreaList;

    public List<UserArea> getUserAreaList() {
        return userAreaList;
    }
}
