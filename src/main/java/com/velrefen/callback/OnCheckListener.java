/*
 * Callback that hands a chosen item's cid and cname to its listener.
 */
package com.velrefen.callback;

public interface OnCheckListener {
    void onItemClick(String cid,String cname);
}
