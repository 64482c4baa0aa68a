package com.velrefen.interfaces;

/**
 * Reports a selected time as a long value.
 */
public interface SelectTimeListener {
    public void setSelectTimeListener(long time);
}
