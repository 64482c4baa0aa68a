/*
 * Callback that reports a click by the item's integer position.
 */
package com.velrefen.callback;

public interface OnItemClickListener {
    void onItemClick(int position);
}
