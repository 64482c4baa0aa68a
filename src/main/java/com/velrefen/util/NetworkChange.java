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

    /**
     * Returns the same receiver every time, so registering and unregistering act on one instance.
     */
    public static NetworkChange getInstance() {
        if (networkChange == null) {
            networkChange = new NetworkChange();
        }
        return networkChange;
    }

    @Override
    public void onReceive(final Context context, Intent intent) {
        // Every broadcast posts NONE_NETWORK whatever the intent says. Subscribers must query the
        // current network themselves.
        NetworkStatus networkStatus = new NetworkStatus();
        //网络断开
        networkStatus.setNetworkType(NetWorkUtil.NONE_NETWORK);
        EventBus.getDefault().post(networkStatus);
        SharedPreferencesUtils.getString(context, SharedPreferencesUtils.USER_ID, "");
    }
}
