/*
 * Runs login and the first sync against the test server. A login click stores the user's id, token
 * and name in SharedPreferences, and LoginActivity finishes into SyncDataActivity, which fills the
 * per-user database and then opens MainActivity. The other tests cover the sync screen's timeout,
 * which must open main exactly once even when answers come late, and a rejected password, which
 * must leave the login screen and the stored user untouched.
 */
package com.velrefen.session;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.widget.EditText;
import android.widget.ProgressBar;

import com.velrefen.R;
import com.velrefen.ServerTestBase;
import com.velrefen.activity.LoginActivity;
import com.velrefen.activity.MainActivity;
import com.velrefen.activity.SyncDataActivity;
import com.velrefen.db.DBHelper;
import com.velrefen.model.User;
import com.velrefen.model.area.UserArea;
import com.velrefen.model.db.DbGroup;
import com.velrefen.model.db.DbGroupMessage;
import com.velrefen.model.db.DbMessage;
import com.velrefen.util.SharedPreferencesUtils;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** A3 log in, K1 the first sync. */
@RunWith(RobolectricTestRunner.class)
public class LoginSyncTest extends ServerTestBase {

    @Test
    public void rightPasswordStoresTheUserSyncsAndOpensMain() throws Exception {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ((EditText) login.findViewById(R.id.login_account)).setText("13800000001");
        ((EditText) login.findViewById(R.id.login_password)).setText("alice123");
        login.findViewById(R.id.login_button).performClick();
        // Finishing marks that login was handled, so the stored values are read only after it.
        waitUntil(login::isFinishing);

        assertEquals("1001", SharedPreferencesUtils.getString(login, "user_id", null));
        assertNotNull(SharedPreferencesUtils.getString(login, "token", null));
        assertEquals("Alice Chen", SharedPreferencesUtils.getString(login, "user_name", null));

        SyncDataActivity sync = next(login, SyncDataActivity.class);
        waitUntil(sync::isFinishing);
        next(sync, MainActivity.class);

        // contacts and groups, messages and alert areas reached the user's database
        assertNotNull(DBHelper.getDbManager().selector(User.class).where("user_id", "=", "1002").findFirst());
        assertEquals(2, DBHelper.getDbManager().selector(DbGroup.class).count());
        assertTrue(DBHelper.getDbManager().selector(DbMessage.class).count() > 0);
        assertTrue(DBHelper.getDbManager().selector(DbGroupMessage.class).count() > 0);
        assertTrue(DBHelper.getDbManager().selector(UserArea.class).count() > 0);
        // the WebSocket connected with the login token
        waitUntil(() -> server.isConnected("1001"));
    }

    @Test
    public void aSyncOutlastingItsFortySecondsOpensMainOnce() {
        SyncDataActivity sync;
        // the server holds its answers past the sync screen's timeout
        synchronized (server.state()) {
            sync = Robolectric.buildActivity(SyncDataActivity.class).setup().get();
            // 41 seconds is one past the forty in the test's name, so the timer fires and starts
            // MainActivity while the sync is still pending.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(41));
            assertEquals(MainActivity.class.getName(), shadowOf(sync).getNextStartedActivity().getComponent().getClassName());
        }
        ProgressBar bar = sync.findViewById(R.id.sync_data_progress);
        // Once the monitor is released, the late answers carry the sync on to 100 percent.
        waitUntil(() -> bar.getProgress() == 100);
        // getNextStartedActivity already consumed the first start, so null here shows that
        // completing did not open MainActivity a second time.
        assertNull(shadowOf(sync).getNextStartedActivity());
    }

    @Test
    public void wrongPasswordShowsTheServersMessageAndStays() {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ((EditText) login.findViewById(R.id.login_account)).setText("13800000001");
        ((EditText) login.findViewById(R.id.login_password)).setText("wrong");
        login.findViewById(R.id.login_button).performClick();
        // Both the re-enabled button and a toast are waited for, because together they mark that
        // the failed answer was handled.
        waitUntil(() -> login.findViewById(R.id.login_button).isEnabled() && ShadowToast.getLatestToast() != null);

        // Exactly one 800306 request for the single click.
        assertEquals(server.requests("800306").size(), 1);
        assertFalse(login.isFinishing());
        assertFalse(ShadowToast.getTextOfLatestToast().isEmpty());
        // user_id is still empty, because a rejected login stores nothing.
        assertEquals("", SharedPreferencesUtils.getString(login, "user_id", ""));
        assertTrue(shadowOf(login).getNextStartedActivity() == null);
    }
}
