/*
 * Stores the push token that the Huawei push service hands out and, when a user id is already
 * saved, reports that token to the server one second later as a GET request tagged "HUAWEI". The
 * other callbacks only log and then defer to the base receiver, which keeps its default handling.
 */
package com.velrefen.receiver;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;

import com.huawei.hms.support.api.push.PushReceiver;
import com.velrefen.constant.HttpConstant;
import com.velrefen.util.AndroidUtil;
import com.velrefen.util.Http.BaseRequesParams;
import com.velrefen.util.SharedPreferencesUtils;

import org.xutils.common.Callback;
import org.xutils.x;

public class HuaWeiPushReceiver extends PushReceiver {
    private static final String TAG = "HuaWeiPushReceiver";

    @Override
    public void onToken(final Context context, final String token, Bundle extras) {
        super.onToken(context, token, extras);
        final String userId = SharedPreferencesUtils.getString(context, "user_id", null);
        // The token is saved before the user check, so it is stored whether or not the report
        // below is sent.
        SharedPreferencesUtils.setString(context, "push_id", token);
        if (AndroidUtil.isNotEmpty(userId)) {
            // The Handler binds to the looper of the thread running onToken and runs the report
            // after 1000 ms; context, userId and token are final so the Runnable can capture them.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    BaseRequesParams updatePhoneParams = new BaseRequesParams(HttpConstant.getPhoneInfo(
                            context, userId, "HUAWEI", token));
                    // The callbacks are empty, so a failed report is neither retried nor logged.
                    x.http().get(updatePhoneParams, new Callback.CommonCallback<String>() {
                        @Override
                        public void onSuccess(String result) {

                        }

                        @Override
                        public void onError(Throwable ex, boolean isOnCallback) {

                        }

                        @Override
                        public void onCancelled(CancelledException cex) {

                        }

                        @Override
                        public void onFinished() {

                        }
                    });
                }
            }, 1000);
        }
        Log.i(TAG, "onToken: " + token);
    }

    @Override
    public void onEvent(Context context, Event event, Bundle extras) {
        super.onEvent(context, event, extras);
        Log.i(TAG, "onEvent: ");
    }

    @Override
    public boolean onPushMsg(Context context, byte[] msg, Bundle bundle) {
        Log.i(TAG, "onPushMsg: ");
        return super.onPushMsg(context, msg, bundle);
    }

    @Override
    public void onPushState(Context context, boolean isPushConnected) {
        super.onPushState(context, isPushConnected);
        Log.i(TAG, "onPushState: ");
    }
}
