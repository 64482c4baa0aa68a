/*
 * Detects vendor system builds by whether their marker system property is present, and reports the
 * device model from Build.MODEL.
 */
package com.velrefen.util;

import android.os.Build;

import java.lang.reflect.Method;

public class OSUtil {

    /** Xiaomi's MIUI sets this system property. */
    public static boolean isMIUI() {
        return AndroidUtil.isNotEmpty(getProperty("ro.miui.ui.version.name"));
    }

    /** Huawei's EMUI sets this system property. */
    public static boolean isEMUI() {
        return AndroidUtil.isNotEmpty(getProperty("ro.build.version.emui"));
    }

    public static String getPhoneModal() {
        return Build.MODEL;
    }

    /** Reads a system property through the hidden android.os.SystemProperties; "" when absent. */
    private static String getProperty(String key) {
        try {
            // SystemProperties is not public API, so it is found by name and its static
            // get(String) is called with a null receiver; any failure, including a missing class
            // or method, reads as "".
            Class<?> cls = Class.forName("android.os.SystemProperties");
            Method get = cls.getMethod("get", String.class);
            Object value = get.invoke(null, key);
            return value == null ? "" : value.toString();
        } catch (Exception e) {
            return "";
        }
    }
}
