/*
 * A separate envelope, not a subclass of BaseResponse: success is the int 0 instead of the text
 * "0".
 */
package com.velrefen.model.request;

/**
 * Envelope of the easyShippingService answers. code 0 means success.
 */
public class NewBaseResponse {
    private int code;

    public int getCode() {
        return code;
    }
}
