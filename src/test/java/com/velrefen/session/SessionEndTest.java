/*
 * Covers ending a session. A confirmed log-out from the personal tab asks the server, clears the
 * stored user and returns to login, unless there is no network. The server can also force a
 * sign-out, either by refusing the socket's reconnect or by sending a log-out frame. Both forced
 * paths end on LogActivity, whose dialog button must clear user_id and restart LoginActivity with
 * a cleared task, and signOutFromLogScreen handles both ways that screen can appear.
 */
package com.velrefen.session;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;

import com.velrefen.R;
import com.velrefen.ServerTestBase;
import com.velrefen.activity.LogActivity;
import com.velrefen.activity.LoginActivity;
import com.velrefen.activity.MainActivity;
import com.velrefen.stubserver.StubServer;
import com.velrefen.util.ActivityManger;
import com.velrefen.util.SharedPreferencesUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** A8 log out, A9 the forced sign-out by the server. */
@RunWith(RobolectricTestRunner.class)
public class SessionEndTest extends ServerTestBase {

    private static void confirmExit(MainActivity main) {
        main.findViewById(R.id.navigation_personal).performClick();
        main.findViewById(R.id.fragment_exit).performClick();
        // The exit button opens a dialog, and its message_resend_cancel button is the one that
        // goes on with the log-out, as the log-out test's finishing shows.
        dialogWith(R.id.message_resend_cancel).findViewById(R.id.message_resend_cancel).performClick();
    }

    @Test
    public void logOutClearsTheUserAndReturnsToLogin() {
        MainActivity main = signIn("13800000001", "alice123");
        confirmExit(main);
        waitUntil(main::isFinishing);

        // One 000014 request for the single confirmed log-out.
        assertEquals(1, server.requests("000014").size());
        assertEquals("", SharedPreferencesUtils.getString(main, "user_id", ""));
        next(main, LoginActivity.class);
    }

    @Test
    public void logOutWithNoNetworkSaysSoAndStaysSignedIn() {
        MainActivity main = signIn("13800000001", "alice123");
        ConnectivityManager connectivity = (ConnectivityManager) main.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A null active network makes the app see no connection, so it must toast the nointent
        // string and send no request.
        shadowOf(connectivity).setActiveNetworkInfo(null);
        confirmExit(main);

        assertEquals(main.getString(R.string.nointent), ShadowToast.getTextOfLatestToast());
        assertEquals("1001", SharedPreferencesUtils.getString(main, "user_id", ""));
        assertFalse(main.isFinishing());
        assertEquals(0, server.requests("000014").size());
    }

    /** The sign-out screen, whether Robolectric recorded its start or launched it from the socket's thread. */
    private static void signOutFromLogScreen(Activity current) {
        // Either path counts: a start recorded on the current activity, or a LogActivity already
        // current in ActivityManger.
        waitUntil(() -> shadowOf(current).peekNextStartedActivity() != null
                || ActivityManger.getInstance().getCurrentActivity() instanceof LogActivity);
        // peek leaves the intent in place so that next can consume it.
        Activity log = shadowOf(current).peekNextStartedActivity() != null
                ? next(current, LogActivity.class) : ActivityManger.getInstance().getCurrentActivity();
        waitUntil(() -> dialogWith(R.id.btn) != null);
        dialogWith(R.id.btn).findViewById(R.id.btn).performClick();
        Intent login = shadowOf(log).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), login.getComponent().getClassName());
        // FLAG_ACTIVITY_CLEAR_TASK keeps no activity of the signed-out session under the login
        // screen.
        assertTrue((login.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TASK) != 0);
        assertEquals("", SharedPreferencesUtils.getString(log, "user_id", ""));
    }

    @Test
    public void socketRefusedWith401OpensTheSignOutScreen() throws Exception {
        MainActivity main = signIn("13800000001", "alice123");
        waitUntil(() -> server.isConnected("1001"));
        // a new server that knows no token: the heartbeat's reconnect is refused
        int port = Integer.parseInt(server.url().substring(server.url().lastIndexOf(':') + 1));
        server.close();
        server = StubServer.start(port);
        signOutFromLogScreen(main);
    }

    @Test
    public void logOutCommandFrameOpensTheSignOutScreen() {
        MainActivity main = signIn("13800000001", "alice123");
        // A msgType 88 frame to 1001 from any connected peer is enough to trigger the sign-out.
        connectPeer("2001").send("{\"msgType\":88,\"toId\":\"1001\"}");
        signOutFromLogScreen(main);
    }
}
