package com.velrefen.interfaces;

import com.velrefen.model.ReportDetailMessage;

import java.util.List;

/**
 * Same as SyncListener, but onEnd delivers the synced report detail list.
 */
public interface SyncListener2 {
    /**
     * 开始同步
     */
   default void onStart(){}

    /**
     * 同步成功
     */
    void onEnd(List<ReportDetailMessage> reportMessageList);

    /**
     * 同步出错
     */
    void onError(String msg);
    default void onResponse(){};
}
