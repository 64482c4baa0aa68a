// Stand-in for Huawei's HMSAgent (HMS push agent, shipped as source by Huawei), which is not
// served. There is no HMS Core here, so the stand-in plays its part: getToken hands the app a
// push token, fixed per device and app, by the REGISTRATION broadcast that its PushReceiver takes.
package com.huawei.android.hms.agent;

import android.app.Application;
import android.content.Intent;
import android.provider.Settings;

import com.huawei.android.hms.agent.push.handler.GetTokenHandler;
import com.huawei.hms.support.api.push.PushReceiver;

import java.nio.charset.StandardCharsets;
import java.util.UUID;

public final class HMSAgent {

    /** Result code of a token request that was made. */
    public static final int SUCCESS = 0;

    private static Application application;

    private HMSAgent() {
    }

    public static boolean init(Application app) {
        application = app;
        return true;
    }

    public static final class Push {

        private Push() {
        }

        /** Reports the request's result at once; the token arrives by broadcast. MainApplication calls init first. */
        public static void getToken(GetTokenHandler handler) {
            String device = Settings.Secure.getString(application.getContentResolver(), Settings.Secure.ANDROID_ID);
            String token = UUID.nameUUIDFromBytes((device + "/" + application.getPackageName())
                    .getBytes(StandardCharsets.UTF_8)).toString().replace("-", "");
            Intent intent = new Intent(PushReceiver.ACTION_TOKEN).setPackage(application.getPackageName())
                    .putExtra("device_token", token.getBytes(StandardCharsets.UTF_8));
            application.sendBroadcast(intent);
            if (handler != null) {
                handler.onResult(SUCCESS);
            }
        }
    }
}
