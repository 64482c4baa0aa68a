// Stand-in for Huawei's HMSAgent (HMS push agent, shipped as source by Huawei), which is not
// served. There is no HMS Core here, so no token is ever issued.
package com.huawei.android.hms.agent;

import android.app.Application;

import com.huawei.android.hms.agent.push.handler.GetTokenHandler;

public final class HMSAgent {

    /** Result code reported when HMS Core is not available. */
    public static final int NO_HMS_SERVICE = -1;

    private HMSAgent() {
    }

    public static boolean init(Application app) {
        return true;
    }

    public static final class Push {

        private Push() {
        }

        /** Reports at once that no token request could be made. */
        public static void getToken(GetTokenHandler handler) {
            if (handler != null) {
                handler.onResult(NO_HMS_SERVICE);
            }
        }
    }
}
