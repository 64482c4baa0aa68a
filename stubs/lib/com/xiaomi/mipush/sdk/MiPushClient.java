// Stand-in for Xiaomi MiPush's MiPushClient (MiPush SDK jar), which is not served. It never
// contacts the push servers and posts no notifications, so there are none of its own to clear.
package com.xiaomi.mipush.sdk;

import android.content.Context;

public class MiPushClient {

    private MiPushClient() {
    }

    /**
     * This stub never delivers a registration result, unlike MiPush, which reports one to the
     * app's push message receiver.
     */
    public static void registerPush(Context context, String appId, String appKey) {
    }

    public static void clearNotification(Context context) {
    }
}
