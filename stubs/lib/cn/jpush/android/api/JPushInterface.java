// Stand-in for JPush's JPushInterface (cn.jiguang.sdk:jpush), which is not served. It never
// contacts the push servers: init registers the device at once, with a registration id fixed per
// device and app.
package cn.jpush.android.api;

import android.content.Context;
import android.provider.Settings;

import java.nio.charset.StandardCharsets;
import java.util.UUID;

public class JPushInterface {

    private static String registrationId = "";

    private JPushInterface() {
    }

    public static void setDebugMode(boolean debug) {
    }

    public static void init(Context context) {
        String device = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        registrationId = Long.toHexString(UUID.nameUUIDFromBytes((device + "/" + context.getPackageName())
                .getBytes(StandardCharsets.UTF_8)).getMostSignificantBits());
    }

    /** Empty until init has registered the device. */
    public static String getRegistrationID(Context context) {
        return registrationId;
    }
}
