/*
 * Gathers stateless helpers: emptiness and format checks on text, collections and arrays; date
 * field access; screen and package queries; and a few system intents. The one shared state is the
 * time of the last accepted tap, read and written only inside a synchronized method. Apart from
 * that, each helper stands alone and none needs to be called before another.
 */
package com.velrefen.util;

import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.SystemClock;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import androidx.core.content.FileProvider;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Calendar;
import java.util.Collection;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.regex.Pattern;

public class AndroidUtil {

    /** Taps closer together than this count as a double tap. */
    private static final long FAST_CLICK_INTERVAL = 500;
    /**
     * -1 means no tap has been accepted yet; it is static, so every screen shares one debounce
     * window.
     */
    private static long lastClickTime = -1;

    /**
     * Because matches() covers the whole string, "-3.5" passes, while ".5", "3.", "+1", "1e5" and
     * " 42" all fail.
     */
    private static final Pattern NUMBER = Pattern.compile("-?\\d+(\\.\\d+)?");
    private static final Pattern NUMERIC = Pattern.compile("\\d+(\\.\\d+)?");
    private static final Pattern PHONE = Pattern.compile("1\\d{10}");

    public static boolean isEmpty(CharSequence str) {
        return str == null || str.length() == 0;
    }

    public static boolean isNotEmpty(CharSequence str) {
        return !isEmpty(str);
    }

    public static boolean isEmpty(Collection<?> list) {
        return list == null || list.isEmpty();
    }

    public static boolean isNotEmpty(Collection<?> list) {
        return !isEmpty(list);
    }

    public static boolean isEmpty(Map<?, ?> map) {
        return map == null || map.isEmpty();
    }

    public static boolean isNotEmpty(Map<?, ?> map) {
        return !isEmpty(map);
    }

    public static boolean isEmpty(Object[] array) {
        return array == null || array.length == 0;
    }

    public static boolean isNotEmpty(Object[] array) {
        return !isEmpty(array);
    }

    /** True for a JSON value that holds nothing: null, "" or the text "null". */
    public static boolean isEmptyJsonStr(String str) {
        // The comparison is exact, so "NULL" or " null" count as non-empty.
        return isEmpty(str) || "null".equals(str);
    }

    /** A plain decimal number, optionally negative, e.g. "42", "-33.5", "12.5". */
    public static boolean isNumber(String str) {
        return str != null && NUMBER.matcher(str).matches();
    }

    /** Digits with an optional fraction and no sign, e.g. "30" or "30.25". */
    public static boolean isNumeric(String str) {
        return str != null && NUMERIC.matcher(str).matches();
    }

    /** An 11-digit mobile number starting with 1. */
    public static boolean isPhoneNumber(String str) {
        return str != null && PHONE.matcher(str).matches();
    }

    public static boolean isNetWorkAvailable(Context context) {
        return NetWorkUtil.isNetWorkAvailable(context);
    }

    /** True when the previous accepted tap was less than 500 ms ago. */
    public static synchronized boolean isFastDoubleClick() {
        // elapsedRealtime counts from boot and does not jump when the wall clock is changed.
        long now = SystemClock.elapsedRealtime();
        long gap = now - lastClickTime;
        // Taps at 1000, 1300 and 1600 ms: the first is accepted because no earlier tap exists, the
        // second is rejected because its gap is 300, and the third is accepted because its gap
        // from 1000 is 600.
        if (lastClickTime >= 0 && gap >= 0 && gap < FAST_CLICK_INTERVAL) {
            return true;
        }
        // Only accepted taps move the stamp, so a stream of rejected taps cannot keep the block
        // open.
        lastClickTime = now;
        return false;
    }

    /** A random UUID without dashes, 32 hex characters. */
    public static String getUUID() {
        // toString gives 36 characters with four dashes, leaving 32 after removal.
        return UUID.randomUUID().toString().replace("-", "");
    }

    public static int dip2px(Context context, float dpValue) {
        float scale = context.getResources().getDisplayMetrics().density;
        // Adding 0.5 before the cast rounds a positive result: 10 dp at density 2.75 is 27.5, plus
        // 0.5 makes 28.0, and the cast gives 28.
        return (int) (dpValue * scale + 0.5f);
    }

    public static int getWindowWidth(Context context) {
        return context.getResources().getDisplayMetrics().widthPixels;
    }

    public static int getWindowHeight(Context context) {
        return context.getResources().getDisplayMetrics().heightPixels;
    }

    /** The versionName of this app, or "" when it cannot be read. */
    public static String getAppVersionName(Context context) {
        try {
            // versionName is null when the manifest sets none, so null becomes "".
            String name = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
            return name == null ? "" : name;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            return "";
        }
    }

    /** The whole file as bytes; an unreadable file gives an empty array. */
    public static byte[] fileToBytes(File file) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // try-with-resources closes the file on every path; the byte stream holds only memory and
        // needs no closing.
        try (InputStream in = new FileInputStream(file)) {
            byte[] buffer = new byte[8192];
            int len;
            while ((len = in.read(buffer)) != -1) {
                out.write(buffer, 0, len);
            }
        } catch (IOException e) {
            e.printStackTrace();
            // A missing file throws FileNotFoundException, an IOException, and lands here too, so
            // an empty result cannot be told apart from an empty file.
            return new byte[0];
        }
        return out.toByteArray();
    }

    /** The date moved by the given number of days (negative goes back). */
    public static Date timeAlgorithm(Date date, int days) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);
        // Calendar.add carries over month and year: the last day of a month plus 1 is the first of
        // the next. The time of day stays the same, in the default time zone.
        calendar.add(Calendar.DAY_OF_MONTH, days);
        return calendar.getTime();
    }

    public static int getYear(Date date) {
        return field(date, Calendar.YEAR);
    }

    /** Month from 1 to 12. */
    public static int getMon(Date date) {
        // Calendar.MONTH counts from 0, so January comes out as 1.
        return field(date, Calendar.MONTH) + 1;
    }

    public static int getDay(Date date) {
        return field(date, Calendar.DAY_OF_MONTH);
    }

    /** Hour from 0 to 23. */
    public static int getH(Date date) {
        return field(date, Calendar.HOUR_OF_DAY);
    }

    public static int getM(Date date) {
        return field(date, Calendar.MINUTE);
    }

    private static int field(Date date, int field) {
        // A fresh Calendar on each call keeps the getters free of shared state; it uses the
        // default zone and locale.
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);
        return calendar.get(field);
    }

    public static String getTime2(Date date) {
        // HH is the 24-hour clock, so the result always has 16 characters.
        return DateUtil.DateToFormatStr(date, "yyyy-MM-dd HH:mm");
    }

    /** The app's external files folder, or its internal one when there is no external storage. */
    public static String getSystemFilePath(Context context) {
        File dir = context.getExternalFilesDir(null);
        if (dir == null) {
            // getExternalFilesDir returns null when shared storage is not mounted.
            dir = context.getFilesDir();
        }
        return dir.getAbsolutePath();
    }

    public static void showInput(EditText editText) {
        // The view must be able to take focus and must hold it, because showSoftInput acts only
        // for the focused view.
        editText.setFocusable(true);
        editText.setFocusableInTouchMode(true);
        editText.requestFocus();
        InputMethodManager imm = (InputMethodManager) editText.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            imm.showSoftInput(editText, InputMethodManager.SHOW_IMPLICIT);
        }
    }

    /** Sets the launcher badge count on Huawei launchers; elsewhere the call fails quietly. */
    public static void setBadgeOfHuaWei(Context context, int count) {
        try {
            Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
            // No launcher activity means no class name to report, so the badge is left unchanged.
            if (launch == null || launch.getComponent() == null) {
                return;
            }
            Bundle extra = new Bundle();
            // The launcher's badge provider reads these exact keys; a different spelling would
            // leave the badge unchanged.
            extra.putString("package", context.getPackageName());
            extra.putString("class", launch.getComponent().getClassName());
            extra.putInt("badgenumber", count);
            context.getContentResolver().call(Uri.parse("content://com.huawei.android.launcher.settings/badge/"),
                    "change_badge", null, extra);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Opens the system installer on the apk. From Android 7 the file is shared through the
     * FileProvider "<package>.fileprovider".
     */
    public static void installApp(Context context, File file) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        // Required when the context is not an Activity, for example the application context.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        Uri uri;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            // The authority has to match a provider declared in the manifest with matching paths,
            // or getUriForFile throws IllegalArgumentException.
            uri = FileProvider.getUriForFile(context, context.getPackageName() + ".fileprovider", file);
            // Without this grant the installer cannot open the content URI.
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        } else {
            uri = Uri.fromFile(file);
        }
        intent.setDataAndType(uri, "application/vnd.android.package-archive");
        context.startActivity(intent);
    }

    /** 1: the package's process is in the foreground, 2: it runs in the background, 3: it is not running. */
    public static int getAppStatus(Context context, String packageName) {
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        // A missing service or a null list falls through to 3, the not-running result.
        List<ActivityManager.RunningAppProcessInfo> processes = am == null ? null : am.getRunningAppProcesses();
        if (processes != null) {
            for (ActivityManager.RunningAppProcessInfo process : processes) {
                // The match is on process name, so only a process named exactly after the package
                // counts; only IMPORTANCE_FOREGROUND gives 1, and any other level, including
                // visible, gives 2.
                if (packageName.equals(process.processName)) {
                    return process.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND ? 1 : 2;
                }
            }
        }
        return 3;
    }
}
