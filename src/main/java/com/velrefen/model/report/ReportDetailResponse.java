/*
 * Carries the filled-in values of one report under the common response envelope; the map is null
 * when the answer holds none.
 */
package com.velrefen.model.report;

import com.velrefen.model.request.BaseResponse;

import java.util.Map;

/**
 * The values of one report, keyed by template item id.
 */
public class ReportDetailResponse extends BaseResponse {
    private Map<String, String> map;

    public Map<String, String> getMap() {
        return map;
    }
}
