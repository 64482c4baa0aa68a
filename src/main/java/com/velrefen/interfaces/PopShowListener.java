package com.velrefen.interfaces;

/**
 * Reports a yes or no outcome as a boolean.
 */
public interface PopShowListener {
    public void setListener(boolean isOK);

}
