package com.velrefen.interfaces;

/**
 * Reports the position of the clicked item.
 */
public interface ShipStateAdapterListener {
    void onItemClick(int position);
}
