// Stand-in for Xiaomi MiPush's Logger (MiPush SDK jar). The stand-in SDK has nothing to log, so
// the logger handed in is not used.
package com.xiaomi.mipush.sdk;

import android.content.Context;

import com.xiaomi.channel.commonutils.logger.LoggerInterface;

public class Logger {

    private Logger() {
    }

    public static void setLogger(Context context, LoggerInterface logger) {
    }
}
