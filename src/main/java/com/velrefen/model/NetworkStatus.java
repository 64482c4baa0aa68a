package com.velrefen.model;

public class NetworkStatus {
    private boolean isNetWorkAvailable;
    /**
     * Starts at -1, so an unset type can be told from a real one. Availability starts false.
     */
    private int networkType = -1;

    public boolean isNetWorkAvailable() {
        return isNetWorkAvailable;
    }

    public void setNetWorkAvailable(boolean netWorkAvailable) {
        isNetWorkAvailable = netWorkAvailable;
    }

    public int getNetworkType() {
        return networkType;
    }

    public void setNetworkType(int networkType) {
        this.networkType = networkType;
    }
}
