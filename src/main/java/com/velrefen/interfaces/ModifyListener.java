package com.velrefen.interfaces;

/**
 * Callback that hands back a single string value.
 */
public interface ModifyListener {
    void getValueStr(String value);
}
