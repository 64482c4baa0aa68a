/*
 * getInstance lazily creates one shared receiver without locking, so the same object can be
 * registered and later unregistered. onReceive ignores the intent's contents and samples
 * NetWorkUtil at the moment the broadcast arrives.
 */
package com.velrefen.util;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.velrefen.model.NetworkStatus;

import org.greenrobot.eventbus.EventBus;

/**
 * 功能：网络改变的全局通知，使用EventBus发送NetworkStatus对象
 */
public class NetworkChange extends BroadcastReceiver {

    private static final String TAG = "NetworkChange";
    private static NetworkChange networkChange = null;

    public static NetworkChange getInstance() {
        if (networkChange == null) {
            networkChange = new NetworkChange();
        }
        return networkChange;
    }

    @Override
    public void onReceive(final Context context, Intent intent) {
        // Every broadcast posts the current network type and whether a network is available.
        NetworkStatus networkStatus = new NetworkStatus();
        networkStatus.setNetworkType(NetWorkUtil.getCurrentNetWork(context));
        networkStatus.setNetWorkAvailable(NetWorkUtil.isNetWorkAvailable(context));
        EventBus.getDefault().post(networkStatus);
        SharedPreferencesUtils.getString(context, SharedPreferencesUtils.USER_ID, "");
    }
}
