/*
 * Response body for a later page of assistant notices: the base response fields plus the list r,
 * exposed without a copy.
 */
package com.velrefen.model;

import com.velrefen.model.request.BaseResponse;

import java.util.List;

/**
 * The next page of assistant notices.
 */
public class AssistantLoadingMore extends BaseResponse {
    // field name is the JSON key
    private List<SyncMessageAssistantList> r;

    public List<SyncMessageAssistantList> getR() {
        return r;
    }
}
