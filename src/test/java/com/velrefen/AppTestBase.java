/*
 * Subclasses get every test started from the app's static defaults. Before each test, reflection
 * resets preferences, click timing, the event bus, the send queue, assistant counters and
 * databases; after each, the shared WebSocket client is disconnected and given a few seconds to
 * settle. getStatic and setStatic reach private static fields by name. waitUntil, next and
 * dialogWith let tests drive screens whose work finishes on other threads, while CONTROLLERS lets
 * next() pause and stop the screen it covers.
 */
package com.velrefen;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;

import com.velrefen.application.ForegroundCallbacks;
import com.velrefen.application.MainApplication;
import com.velrefen.db.DBHelper;
import com.velrefen.util.AndroidUtil;
import com.velrefen.util.SharedPreferencesUtils;
import com.velrefen.util.UserShipUtil;
import com.velrefen.websocket.WebSocketClient;
import com.velrefen.websocket.queue.SendMessageQueue;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.Collection;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.BooleanSupplier;

import org.greenrobot.eventbus.EventBus;
import org.junit.After;
import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.xutils.x;
import org.robolectric.shadows.ShadowSystemClock;

/** Clears the app's static caches that would otherwise outlive Robolectric's per-test reset. */
public abstract class AppTestBase {

    @Before
    public void resetStaticState() throws Exception {
        SharedPreferencesUtils.mPreference = null;
        // Resets the timestamp the double-tap guard compares against; pause() later moves the
        // clock past that guard.
        setStatic(AndroidUtil.class, "lastClickTime", -1L);
        // screens of earlier tests stay subscribed to the default bus; the send queue lives on,
        // emptied, and the assistant's counters and the sender-to-ship map start afresh
        Object queue = getStatic(SendMessageQueue.class, "queue");
        // With the singleton field null, EventBus.getDefault() builds a new bus and earlier
        // subscribers stay on the discarded one.
        setStatic(EventBus.class, "defaultInstance", null);
        // Null when SendMessageQueue has not created its instance yet, leaving nothing to
        // re-register.
        if (queue != null) {
            EventBus.getDefault().register(queue);
        }
        ((Collection<?>) getStatic(SendMessageQueue.class, "messageQueue")).clear();
        ((Map<?, ?>) getStatic(SendMessageQueue.class, "sendHistory")).clear();
        ((Map<?, ?>) getStatic(SendMessageQueue.class, "allMessage")).clear();
        MainApplication.ASSISTANT_UNREAD_COUNT = 0;
        MainApplication.ASSISTANT_MESSAGE = "";
        MainApplication.CONTENT_TYPE = "";
        setStatic(UserShipUtil.class, "map", null);
        // xUtils keeps the first test's Application; it gets this test's. The database a previous
        // test left open is closed, and the files that outlive it deleted.
        setStatic(x.Ext.class, "app", RuntimeEnvironment.getApplication());
        // nanoTime makes the tag differ from every earlier test's tag.
        DBHelper.setTag("test-reset-" + System.nanoTime());
        // Runs after x.Ext.app is swapped, so x.app() lists and deletes the databases of this
        // test's Application.
        for (String database : x.app().databaseList()) {
            x.app().deleteDatabase(database);
        }
    }

    @After
    public void closeSocket() throws Exception {
        // setStatic clears the field and hands back the old client, so the next test creates its
        // own.
        WebSocketClient client = (WebSocketClient) setStatic(WebSocketClient.class, "webSocketClient", null);
        if (client != null) {
            client.disConnect();
            // the socket state is one static for every client: the closing socket would otherwise
            // report its close into the next test's connection (0 once closed, 2 if it broke)
            AtomicInteger state = (AtomicInteger) getStatic(WebSocketClient.class, "STATE");
            // Waits at most three seconds in 10 ms steps; if the state never reaches 0 or 2, the
            // method just returns.
            long end = System.currentTimeMillis() + 3000;
            while (state.get() != 0 && state.get() != 2 && System.currentTimeMillis() < end) {
                Thread.sleep(10);
            }
        }
        // so that the next test's Application starts with its own preferences and lifecycle watcher
        SharedPreferencesUtils.mPreference = null;
        setStatic(ForegroundCallbacks.class, "instance", null);
    }

    /**
     * Finds only fields declared on type itself; an inherited or absent name throws
     * NoSuchFieldException.
     */
    protected static Object getStatic(Class<?> type, String name) throws Exception {
        Field field = type.getDeclaredField(name);
        field.setAccessible(true);
        return field.get(null);
    }

    /** Sets a private static field and returns its old value. */
    protected static Object setStatic(Class<?> type, String name, Object value) throws Exception {
        Field field = type.getDeclaredField(name);
        field.setAccessible(true);
        Object old = field.get(null);
        field.set(null, value);
        return old;
    }

    /** Runs the main looper until the condition holds, while background threads do their work. */
    protected static void waitUntil(BooleanSupplier condition) {
        // A 15-second wall-clock deadline; idle() does not advance the Robolectric clock, so only
        // real elapsed time counts.
        long end = System.currentTimeMillis() + 15000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("condition not met in time");
            }
            // Runs main-looper tasks already due, such as callbacks posted by background threads,
            // before the next check.
            shadowOf(Looper.getMainLooper()).idle();
            try {
                // The 20 ms sleep gives network and other background threads real time to post
                // their results.
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
        // A final idle runs tasks posted together with the work that made the condition true.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The showing dialog that holds the given view, or null. */
    protected static Dialog dialogWith(int viewId) {
        // Dismissed dialogs stay in the shown list, so isShowing filters them; the first match in
        // list order wins.
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            if (dialog.isShowing() && dialog.findViewById(viewId) != null) {
                return dialog;
            }
        }
        return null;
    }

    /** Moves the clock past the app's double-tap guard. */
    protected static void pause() {
        // Advances only the Robolectric clock and runs nothing; later() or the next idle runs what
        // fell due.
        ShadowSystemClock.advanceBy(Duration.ofSeconds(1));
    }

    /** The controllers of the screens that next() built, to pause and stop them when covered. */
    private static final Map<Activity, ActivityController<?>> CONTROLLERS = new WeakHashMap<>();

    /**
     * Creates, starts and resumes the activity that the given one started last. As on a device,
     * the given one is paused first and stopped once the new one shows, when next() built it.
     */
    protected static <T extends Activity> T next(Activity from, Class<T> expected) {
        // Consumes the recorded start, so a second call on the same screen sees the following
        // start or null.
        Intent intent = shadowOf(from).getNextStartedActivity();
        // A missing or different start fails with the received intent in the message.
        if (intent == null || !expected.getName().equals(intent.getComponent().getClassName())) {
            throw new AssertionError("expected " + expected.getSimpleName() + " to start, got " + intent);
        }
        // Removed rather than read, so a screen is paused and stopped only once; screens built
        // outside next() have no controller and stay resumed.
        ActivityController<?> covered = CONTROLLERS.remove(from);
        if (covered != null) {
            // Paused before the new screen is set up, and stopped after it: pause old, create new,
            // stop old.
            covered.pause();
        }
        ActivityController<T> controller = Robolectric.buildActivity(expected, intent).setup();
        if (covered != null) {
            covered.stop();
        }
        // Weak keys let finished screens drop out once nothing else refers to them.
        CONTROLLERS.put(controller.get(), controller);
        return controller.get();
    }
}
