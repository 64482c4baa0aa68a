package com.velrefen.interfaces;

/**
 * Only onEnd and onError must be implemented. onStart and onResponse default to doing nothing.
 */
public interface SyncListener {
    /**
     * 开始同步
     */
   default void onStart(){}

    /**
     * 同步成功
     */
    void onEnd();

    /**
     * 同步出错
     */
    void onError(String msg);
    default void onResponse(){};
}
