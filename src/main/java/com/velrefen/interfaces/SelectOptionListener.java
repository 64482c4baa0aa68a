package com.velrefen.interfaces;

/**
 * Reports the chosen option as a plain string.
 */
public interface SelectOptionListener {
    public void setSelectListener(String option);

}
