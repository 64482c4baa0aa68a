/*
 * Read-only fields filled by Gson; because errorCode is text, a check for success should compare
 * it with "0" using equals.
 */
package com.velrefen.model.request;

/**
 * Envelope of the AppService answers. errorCode "0" means success; subclasses add the payload.
 */
public class BaseResponse {
    private String errorCode;
    private String errorMessage;

    public String getErrorCode() {
        return errorCode;
    }

    public String getErrorMessage() {
        return errorMessage;
    }
}
