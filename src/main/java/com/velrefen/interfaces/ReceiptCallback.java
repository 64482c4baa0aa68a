package com.velrefen.interfaces;

/**
 * Receives a response as a raw byte array.
 */
public interface ReceiptCallback {
    public void receivedMessage(byte[] res);
}
