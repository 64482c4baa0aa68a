/*
 * Adds the code field to the common envelope for the SMS code request.
 */
package com.velrefen.model.request;

/**
 * SMS code answer. A non-empty code is an image captcha text the user must type first.
 */
public class GetAuthCodeResponse extends BaseResponse {
    private String code;

    public String getCode() {
        return code;
    }
}
