/*
 * Checks how a tapped push reaches a screen. NotificationReceiver either starts MainActivity or
 * launches StartActivity with the push extras, and StartActivity then starts MainActivity followed
 * by the screen the push_type selects. route runs the splash and collects what it started, in
 * start order, so each test only checks the second screen and its extras.
 */
package com.velrefen.chat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import com.velrefen.R;
import com.velrefen.activity.EventMessageActivity;
import com.velrefen.activity.MainActivity;
import com.velrefen.activity.MapActivity;
import com.velrefen.activity.MessageActivity;
import com.velrefen.activity.StartActivity;
import com.velrefen.db.DBHelper;
import com.velrefen.model.User;
import com.velrefen.model.ship.UserShip;
import com.velrefen.receiver.NotificationReceiver;
import com.velrefen.util.SharedPreferencesUtils;

import java.time.Duration;
import java.util.Collections;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** J2: a tapped notification opens the app, and the splash routes its push to the right screen. */
@RunWith(RobolectricTestRunner.class)
public class PushRouteTest extends ChatTestBase {

    @Test
    public void notificationOpensMainWhenRunningElseLaunchesTheAppWithThePushExtras() {
        Application app = RuntimeEnvironment.getApplication();
        ActivityManager.RunningAppProcessInfo process = new ActivityManager.RunningAppProcessInfo("com.velrefen", 1, null);
        // A process entry named "com.velrefen" counts as running here even at cached importance,
        // so the tap only starts MainActivity.
        process.importance = ActivityManager.RunningAppProcessInfo.IMPORTANCE_CACHED;
        shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setProcesses(Collections.singletonList(process));
        User bob = new User();
        bob.setUserId("1002");
        Intent tap = new Intent().putExtra("push_type", 0).putExtra("push_user_id", "1001").putExtra("push_from_user", bob);

        new NotificationReceiver().onReceive(app, tap);
        assertEquals(MainActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());

        // With no processes listed, the receiver launches StartActivity and copies push_type and
        // push_from_user onto it.
        shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setProcesses(Collections.emptyList());
        new NotificationReceiver().onReceive(app, tap);
        Intent launch = shadowOf(app).getNextStartedActivity();
        assertEquals(StartActivity.class.getName(), launch.getComponent().getClassName());
        assertEquals(0, launch.getIntExtra("push_type", -1));
        assertEquals("1002", ((User) launch.getSerializableExtra("push_from_user")).getUserId());
    }

    /** The screens the splash opens for this push, in order. */
    private static Intent[] route(Intent push, int count) {
        StartActivity start = Robolectric.buildActivity(StartActivity.class, push).setup().get();
        // Advancing the main looper three seconds lets the splash's delayed starts run.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        // the newest comes first
        Intent[] started = new Intent[count];
        // Filling from the end turns newest-first into start order: with count 2, the first pop
        // lands in [1] and the second, MainActivity, lands in [0].
        for (int i = count - 1; i >= 0; i--) {
            started[i] = shadowOf(start).getNextStartedActivity();
        }
        // No start is left over, so exactly count screens were opened.
        assertNull(shadowOf(start).getNextStartedActivity());
        assertEquals(MainActivity.class.getName(), started[0].getComponent().getClassName());
        return started;
    }

    @Test
    public void splashRoutesPushesToTheChatTheShipsEventsOrTheMapOverMain() throws Exception {
        signIn("13800000001", "alice123");
        Application app = RuntimeEnvironment.getApplication();
        // not the first run, so the splash skips the guide
        SharedPreferencesUtils.setBoolean(app, "is_first_user", true);
        // Bob and the ship are read from the local database after sign-in, so the extras carry
        // stored objects.
        User bob = DBHelper.getDbManager().selector(User.class).where("user_id", "=", "1002").findFirst();
        UserShip ship = DBHelper.getDbManager().selector(UserShip.class).where("mmsi", "=", "412000001").findFirst();

        Intent[] chat = route(new Intent(app, StartActivity.class).putExtra("push_type", 0).putExtra("push_from_user", bob), 2);
        // push_type 0 opens MessageActivity for the sender, together with the signed-in user's id
        // 1001.
        assertEquals(MessageActivity.class.getName(), chat[1].getComponent().getClassName());
        assertEquals("1002", ((User) chat[1].getSerializableExtra("user_info")).getUserId());
        assertEquals("1001", chat[1].getStringExtra("user_id"));

        Intent[] events = route(new Intent(app, StartActivity.class).putExtra("push_type", 6).putExtra("push_from_ship", ship), 2);
        // push_type 6 opens EventMessageActivity for the pushed ship.
        assertEquals(EventMessageActivity.class.getName(), events[1].getComponent().getClassName());
        assertEquals("412000001", ((UserShip) events[1].getSerializableExtra("ship_info")).getMmsi());

        Intent[] map = route(new Intent(app, StartActivity.class).putExtra("push_type", 101).putExtra("push_ship_mmsi", "412000003"), 2);
        // push_type 101 opens MapActivity and stores the pushed MMSI as map_select_ship.
        assertEquals(MapActivity.class.getName(), map[1].getComponent().getClassName());
        assertEquals("412000003", SharedPreferencesUtils.getString(app, "map_select_ship", ""));
    }

    @Test
    public void chatPushFromAnUnknownSenderShowsTheToastAndClosesTheChat() {
        signIn("13800000001", "alice123");
        Application app = RuntimeEnvironment.getApplication();
        SharedPreferencesUtils.setBoolean(app, "is_first_user", true);
        User stranger = new User();
        stranger.setUserId("9999");

        Intent[] chat = route(new Intent(app, StartActivity.class).putExtra("push_type", 0).putExtra("push_from_user", stranger), 2);
        // The routed chat intent is built into a MessageActivity; for the unknown sender it shows
        // the error toast and finishes.
        MessageActivity screen = Robolectric.buildActivity(MessageActivity.class, chat[1]).setup().get();
        assertEquals(app.getString(R.string.toast_message_contacts_error), ShadowToast.getTextOfLatestToast());
        assertTrue(screen.isFinishing());
    }
}
