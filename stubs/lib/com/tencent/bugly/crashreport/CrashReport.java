// Stand-in for Tencent Bugly's CrashReport (com.tencent.bugly:crashreport). It installs no crash
// handler and uploads nothing.
package com.tencent.bugly.crashreport;

import android.content.Context;

public class CrashReport {

    private CrashReport() {
    }

    public static void initCrashReport(Context context, String appId, boolean isDebug) {
    }

    /**
     * This stub ignores userId, whereas Bugly attaches it to the crash reports it uploads.
     */
    public static void setUserId(String userId) {
    }
}
