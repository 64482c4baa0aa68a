/*
 * Writes info-level messages to the Android log under one fixed tag, gated by a static flag that
 * starts enabled.
 */
package com.velrefen.util.log;

import android.util.Log;

public class LogUtil {
    private static final String TAG = "LogUtil";
    private static boolean open = true;

    public static void addLog(String msg) {
        try {
            if (open) {
                Log.i(TAG, msg);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

}
