// Stand-in for JPush's JPushInterface (cn.jiguang.sdk:jpush), which is not served. It never
// contacts the push servers, so the device is never registered.
package cn.jpush.android.api;

import android.content.Context;

public class JPushInterface {

    private JPushInterface() {
    }

    public static void setDebugMode(boolean debug) {
    }

    public static void init(Context context) {
    }

    /** Empty, as the real SDK answers before registration succeeds. */
    public static String getRegistrationID(Context context) {
        return "";
    }
}
