/*
 * The application entry point sets up the app only in the main process. onCreate starts xUtils, a
 * connectivity receiver, GrowingIO, Bugly and one push provider chosen by the device's system. It
 * clears the stored user_id when the app version changes, marks queued messages as failed, and
 * registers ForegroundCallbacks last. The static context saved at startup is read across the app
 * through getContext.
 */
package com.velrefen.application;

import android.app.ActivityManager;
import android.app.Application;
import android.content.Context;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.os.Build;
import android.util.Log;

import cn.jpush.android.api.JPushInterface;

import com.growingio.android.sdk.collection.Configuration;
import com.growingio.android.sdk.collection.GrowingIO;
import com.huawei.android.hms.agent.HMSAgent;
import com.huawei.android.hms.agent.push.handler.GetTokenHandler;
import com.velrefen.R;
import com.velrefen.constant.MessageStatus;
import com.velrefen.db.DBHelper;
import com.velrefen.model.db.DbGroupMessage;
import com.velrefen.model.db.DbMessage;
import com.velrefen.util.AndroidUtil;
import com.velrefen.util.NetworkChange;
import com.velrefen.util.OSUtil;

import com.velrefen.util.SharedPreferencesUtils;
import com.tencent.bugly.crashreport.CrashReport;
import com.xiaomi.channel.commonutils.logger.LoggerInterface;
import com.xiaomi.mipush.sdk.Logger;
import com.xiaomi.mipush.sdk.MiPushClient;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.List;


import org.xutils.common.util.KeyValue;
import org.xutils.db.sqlite.WhereBuilder;
import org.xutils.ex.DbException;
import org.xutils.x;

public class MainApplication extends Application {
    private final static String TAG = "com.velrefen";
    /**
     * 小米推送
     */
    public static final String APP_ID = "YOUR_MI_PUSH_APP_ID";
    public static final String APP_KEY = "YOUR_MI_PUSH_APP_KEY";
    public static int mCount;

    /**
     * App-wide static values shared between screens, starting empty or zero.
     */
    public static String CONTENT_TYPE = "";  // 消息类型
    public static String ASSISTANT_MESSAGE = "";  // 小助手消息
    public static int ASSISTANT_UNREAD_COUNT = 0;  // 小助手消息未读数

    /**
     * Set only when onCreate runs in the main process; in any other process getContext returns
     * null.
     */
    private static Context context;

    @Override
    public void onCreate() {
        super.onCreate();
        // Processes whose name differs from the package name, or that are not in the running list,
        // skip all setup and leave context null.
        if (!shouldInit())
            return;
        context = getApplicationContext();
        disableAPIDialog();
        initXUtil();
        IntentFilter filter = new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION);
        //注册监听广播
        registerReceiver(NetworkChange.getInstance(), filter);
        // 初始化GrowingIO
        GrowingIO.startWithConfiguration(this, new Configuration().useID().trackAllFragments());
        // 初始化BuglyTencent性能监控平台
        CrashReport.initCrashReport(context, getString(R.string.bugly_app_id), true);
        // Exactly one push service is set up: Huawei push on EMUI, Xiaomi push on MIUI, and JPush
        // on any other system.
        if (OSUtil.isEMUI()) { //华为推送
            HMSAgent.init(this);
            HMSAgent.Push.getToken(new GetTokenHandler() {
                @Override
                public void onResult(int rtnCode) {
                    Log.i(TAG, "HuaWeiToken: " + rtnCode);
                }
            });
        } else if (OSUtil.isMIUI()) { //小米推送
            initMUplus();
        } else { //极光推送
            JPushInterface.setDebugMode(true);
            JPushInterface.init(this);
            // The JPush registration id is stored under "push_id"; the Huawei and Xiaomi branches
            // do not write this key.
            String registrationID = JPushInterface.getRegistrationID(this);
            SharedPreferencesUtils.setString(context, "push_id", registrationID);
        }
        // When the installed version name differs from the stored one, the saved user_id is
        // cleared, which signs the user out. On first install the stored value falls back to "0",
        // so it differs here too and the current version is saved.
        if(!AndroidUtil.getAppVersionName(this).equals(SharedPreferencesUtils.getString(this, "last_version_name", "0"))){
            SharedPreferencesUtils.setString(this, "user_id", "");
            SharedPreferencesUtils.setString(this, "last_version_name", AndroidUtil.getAppVersionName(this));
        }
        // This runs after the user_id may have been cleared, so after a version change no messages
        // are updated.
        checkExpiresMessage();
        // 注册监听
        ForegroundCallbacks.init(this);
    }

    @Override
    public void onTrimMemory(int level) {
        super.onTrimMemory(level);
    }

    private void initXUtil() {
        x.Ext.init(this);
        x.Ext.setDebug(true);
    }

    public static Context getContext() {
        return context;
    }

    /**
     * 检查超时消息
     */
    private void checkExpiresMessage() {
        // Messages still marked QUEUE when the app starts are set to SEND_FAIL in both the private
        // and group message tables of the stored user's database.
        try {
            String user_id = SharedPreferencesUtils.getString(this, "user_id");
            if (AndroidUtil.isNotEmpty(user_id)) {
                // The database tag is set to the user id before getDbManager, so the update
                // reaches that user's database.
                DBHelper.setTag(user_id);
                DBHelper.getDbManager().update(DbMessage.class, WhereBuilder.b("status", "=", MessageStatus.QUEUE), new KeyValue("status", MessageStatus.SEND_FAIL));
                DBHelper.getDbManager().update(DbGroupMessage.class, WhereBuilder.b("status", "=", MessageStatus.QUEUE), new KeyValue("status", MessageStatus.SEND_FAIL));
            }
        } catch (DbException e) {
            e.printStackTrace();
        }
    }

    /**
     * 小米push设置日志输出
     */
    private void setMiPushLogger() {

        Logger.setLogger(this, new LoggerInterface() {

            @Override
            public void setTag(String tag) {
                // ignore
            }

            @Override
            public void log(String content, Throwable t) {
                Log.d(TAG, content, t);
            }

            @Override
            public void log(String content) {
                Log.d(TAG, content);
            }
        });
    }

    private boolean shouldInit() {
        ActivityManager activityManager = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningAppProcessInfo> processList = activityManager.getRunningAppProcesses();
        String mainProcessName = getPackageName();
        int myPid = android.os.Process.myPid();
        // Returns true only when an entry matches both this process's pid and the package name,
        // the name of the main process.
        for (ActivityManager.RunningAppProcessInfo info : processList) {
            if (info.pid == myPid && mainProcessName.equals(info.processName)) {
                return true;
            }
        }
        return false;
    }

    /**
     * 注册小米Push
     */
    private void initMUplus() {
        // shouldInit is checked again here, so registration also stays off in any other process.
        if (shouldInit()) {
            MiPushClient.registerPush(context, APP_ID, APP_KEY);
            setMiPushLogger();
        }
    }

    /**
     * Android9.0之后需要使用反射才能去掉警告 该方法解决一下
     */
    private void disableAPIDialog() {
        // Before Android 9 there is no hidden-API warning, so the reflection is skipped.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.P) {
            return;
        }
        try {
            // Through reflection, the current ActivityThread's mHiddenApiWarningShown flag is set
            // to true, so the warning counts as already shown. If a class, method or field is
            // missing, the exception is printed and startup goes on.
            Class clazz = Class.forName("android.app.ActivityThread");
            Method currentActivityThread = clazz.getDeclaredMethod("currentActivityThread");
            currentActivityThread.setAccessible(true);
            Object activityThread = currentActivityThread.invoke(null);
            Field mHiddenApiWarningShown = clazz.getDeclaredField("mHiddenApiWarningShown");
            mHiddenApiWarningShown.setAccessible(true);
            mHiddenApiWarningShown.setBoolean(activityThread, true);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

}
