package com.velrefen.interfaces;

/**
 * Callback receiving an edited time as a string.
 */
public interface MyEditListener {
    public void setEditListenre(String time);
}
