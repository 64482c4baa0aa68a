package com.velrefen.websocket.queue;

/**
 * socket連接狀態監聽類
 * socket連接狀態監聽類，連接成功，斷開，連接失敗，需要應用實現該類
 */
public interface ConnectionListener {

    /**
     * socket連接成功調用
     */
    void onConnectSuccess();

    /**
     * socket連接失敗調用
     */
    void onConnectFail(Exception e);

    /**
     * socket連接斷開調用
     */
    void onDisconnected();

}
