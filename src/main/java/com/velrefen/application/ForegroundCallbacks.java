/*
 * Tracks whether the app is in the foreground by watching activity resume and pause events through
 * one registered singleton. A resume after a background period restarts the WebSocket heartbeat
 * for a logged-in user, starts a message sync and notifies listeners. A pause schedules a check
 * after CHECK_DELAY; if no activity has resumed by then, the app counts as background, the
 * WebSocket is disconnected for a logged-in user, and listeners are notified. The foreground,
 * paused and check fields are shared by both callbacks through the handler.
 */
package com.velrefen.application;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;

import com.velrefen.activity.LoginActivity;
import com.velrefen.activity.StartActivity;
import com.velrefen.interfaces.SyncListener;
import com.velrefen.util.ActivityManger;
import com.velrefen.util.AndroidUtil;
import com.velrefen.util.SharedPreferencesUtils;
import com.velrefen.util.log.LogUtil;
import com.velrefen.util.timer.MessageTimer;
import com.velrefen.websocket.WebSocketClient;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class ForegroundCallbacks implements Application.ActivityLifecycleCallbacks {
    /**
     * Refreshed on every activity resume from the app configuration's locale, so it holds the
     * language seen at the last resume.
     */
    public static String language;
    public static final String TAG = ForegroundCallbacks.class.getName();
    /**
     * Delay in milliseconds before a pause counts as going to the background; it covers the gap
     * while one activity replaces another.
     */
    private static final long CHECK_DELAY = 2000;

    /**
     * 单例实现
     */
    private static ForegroundCallbacks instance;

    /**
     * 初始化方法，在自定义的Application中调用
     */
    public static ForegroundCallbacks init(Application app) {
        // The first call creates the instance and registers it with the Application; later calls
        // return the same instance and do not register it again.
        if (instance == null) {
            instance = new ForegroundCallbacks();
            app.registerActivityLifecycleCallbacks(instance);
        }
        return instance;
    }

    /**
     * 获取已初始化的单例
     * 如果先前没调用 {@link #init(Application)} 的话，会抛出异常
     *
     * @see #init(Application) init
     */
    public static ForegroundCallbacks get() {
        if (instance == null) {
            throw new IllegalStateException("Foreground is not initialised - invoke "
                    + "at least once with parameterised init/get");
        }
        return instance;
    }

    public static ForegroundCallbacks get(Application application) {
        if (instance == null) {
            init(application);
        }
        return instance;
    }

    /**
     * Falls back to the application context; if that is not an Application, the instance cannot be
     * registered, so an exception is thrown.
     */
    public static ForegroundCallbacks get(Context ctx) {
        if (instance == null) {
            Context appContext = ctx.getApplicationContext();
            if (appContext instanceof Application) {
                init((Application) appContext);
            } else {
                throw new IllegalStateException("Foreground is not initialised and " +
                        "cannot obtain the Application object");
            }
        }
        return instance;
    }

    private boolean foreground = false, paused = true;

    /**
     * The no-argument Handler uses the Looper of the thread that creates the singleton, and the
     * background check is posted to that Looper.
     */
    private Handler handler = new Handler();

    /**
     * A copy-on-write list lets listeners be added or removed while a notification loop is
     * iterating it.
     */
    private List<Listener> listeners = new CopyOnWriteArrayList<Listener>();

    /**
     * The pending background check from the last pause; keeping it lets a resume or a later pause
     * cancel it.
     */
    private Runnable check;

    /*空实现*/
    @Override
    public void onActivityCreated(Activity activity, Bundle bundle) {
    }

    @Override
    public void onActivityResumed(Activity activity) {
        ActivityManger.getInstance().setCurrentActivity(activity);
        language = getLanguage();
        Log.d(TAG, "onActivityResumed: 当前语言" + language);
        paused = false;
        // wasBackground is true only when the previous state was background, so the foreground
        // work below runs once per return and not on every activity switch.
        boolean wasBackground = !foreground;
        foreground = true;

        // Cancelling the pending check keeps an activity switch from being taken as going to the
        // background: a pause at 0 ms followed by a resume at 500 ms removes the check that would
        // have run at 2000 ms.
        if (check != null)
            handler.removeCallbacks(check);

        if (wasBackground) {
            LogUtil.addLog(TAG + "-went foreground");
            String user_id = SharedPreferencesUtils.getString(MainApplication.getContext(), "user_id");
            Log.d(TAG, "onActivityResumed: 后台 " + !activity.getClass().equals(LoginActivity.class));
            Log.d(TAG, "onActivityResumed: 后台 " + !activity.getClass().equals(StartActivity.class));
            Log.d(TAG, "onActivityResumed: 后台 " + AndroidUtil.isEmpty(user_id));
            // The heartbeat is started only when a user_id is stored, meaning a user is logged in.
            if (!AndroidUtil.isEmpty(user_id)) {
                WebSocketClient.getInstance().startHeartbeat();
            }
            syMessageOnResume();
            for (Listener l : listeners) {
                // Each listener runs in its own try, so an exception in one is logged and the
                // others are still notified.
                try {
                    l.onBecameForeground();
                } catch (Exception e) {
                    LogUtil.addLog(TAG + "-Listener threw exception!: " + e);
                }
            }
        } else {
            LogUtil.addLog(TAG + "still foreground");
        }
    }

    @Override
    public void onActivityPaused(Activity activity) {
        paused = true;

        if (check != null)
            handler.removeCallbacks(check);

        // Each pause replaces any earlier pending check, so only the check from the most recent
        // pause can run.
        handler.postDelayed(check = new Runnable() {
            @Override
            public void run() {
                // Both flags are needed: paused shows that no resume came after this pause, and
                // foreground keeps the background work from running twice.
                if (foreground && paused) {
                    foreground = false;
                    String user_id = SharedPreferencesUtils.getString(MainApplication.getContext(), "user_id");
                    if (!AndroidUtil.isEmpty(user_id)) {
                        WebSocketClient.getInstance().disConnect();
                    }
                    LogUtil.addLog(TAG + "-went background");
                    for (Listener l : listeners) {
                        try {
                            l.onBecameBackground();
                        } catch (Exception e) {
                            LogUtil.addLog(TAG + "Listener threw exception!: " + e);
                        }
                    }
                } else {
                    LogUtil.addLog(TAG + "still foreground");
                }
            }
        }, CHECK_DELAY);

    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle bundle) {
    }

    /**
     * 程序生命进入后台或者前台时回调的接口的定义
     */
    public interface Listener {
        void onBecameForeground();
        void onBecameBackground();
    }

    /**
     * 是否在前台
     *
     * @return 是否在前台
     */
    public boolean isForeground() {
        return foreground;
    }

    /**
     * 是否在后台
     *
     * @return 是否在后台
     */
    public boolean isBackground() {
        return !foreground;
    }

    /**
     * 添加回调监听
     *
     * @param listener Listener
     */
    public void addListener(Listener listener) {
        listeners.add(listener);
    }

    /**
     * 移除回调监听
     *
     * @param listener Listener
     */
    public void removeListener(Listener listener) {
        listeners.remove(listener);
    }

    @Override
    public void onActivityStarted(Activity activity) {
    }

    @Override
    public void onActivityStopped(Activity activity) {
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
    }

    /**
     * 切换到前台刷新数据
     */
    private void syMessageOnResume() {
        // The sync is started with empty callbacks, and any exception it throws is printed and not
        // passed on.
        try {
            MessageTimer.init().syncMessage(new SyncListener() {
                @Override
                public void onStart() {

                }

                @Override
                public void onError(String err) {

                }

                @Override
                public void onEnd() {

                }

                @Override
                public void onResponse() {

                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    /**
     * 返回当前系统语言代码
     */
    public String getLanguage() {
        // Reads the locale from the application context, so MainApplication must have set its
        // context before this is called.
        Context context = MainApplication.getContext();
        return context.getResources().getConfiguration().locale.getLanguage();
    }
}
