/*
 * Runs MainApplication.onCreate and MainActivity start-up under Robolectric against the test
 * server. It checks what start-up does to stored messages, the signed-in user and the saved
 * version name, that the 010009 request is sent once across two main screens, and how a stored
 * timestamp gates the no-network dialog. Each test seeds SharedPreferences or the database first
 * and only then calls onCreate or builds the activity. The checked effects happen during start-up,
 * so data seeded afterwards would go unseen.
 */
package com.velrefen.session;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.widget.TextView;

import com.velrefen.R;
import com.velrefen.ServerTestBase;
import com.velrefen.activity.MainActivity;
import com.velrefen.application.MainApplication;
import com.velrefen.db.DBHelper;
import com.velrefen.model.db.DbGroupMessage;
import com.velrefen.model.db.DbMessage;
import com.velrefen.util.SharedPreferencesUtils;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/** K6 and A10 at start-up, L1 the daily update check, B5 the no-network alert. */
@RunWith(RobolectricTestRunner.class)
public class StartupTest extends ServerTestBase {

    /**
     * RuntimeEnvironment returns the Application that Robolectric built from the manifest; the
     * cast holds only because that application is a MainApplication.
     */
    private static MainApplication app() {
        return (MainApplication) RuntimeEnvironment.getApplication();
    }

    @Test
    public void messagesLeftSendingAreMarkedFailedAtStartUp() throws Exception {
        // This equals the 2.1.4 that the next test shows onCreate writing back, so the version
        // check leaves user_id alone and the last assertion can see the user kept.
        SharedPreferencesUtils.setString(app(), "user_id", "1001");
        SharedPreferencesUtils.setString(app(), "last_version_name", "2.1.4");
        // setTag gets the same user id before the rows are saved, so they land in the database
        // that getDbManager serves for that user.
        DBHelper.setTag("1001");
        DbMessage single = new DbMessage("sending");
        single.setMsgId(1L);
        // Both the single and the group table get status 7, and both must read 5 after onCreate,
        // so start-up has to rewrite the two tables alike.
        single.setStatus(7);
        DbGroupMessage group = new DbGroupMessage();
        group.setMsgId(2L);
        group.setStatus(7);
        DBHelper.getDbManager().save(single);
        DBHelper.getDbManager().save(group);

        // Robolectric already ran onCreate before the test, so it is called again by hand to run
        // start-up with the seeded rows present.
        app().onCreate();

        assertEquals(5, DBHelper.getDbManager().findById(DbMessage.class, 1L).getStatus());
        assertEquals(5, DBHelper.getDbManager().findById(DbGroupMessage.class, 2L).getStatus());
        assertEquals("1001", SharedPreferencesUtils.getString(app(), "user_id", ""));
    }

    @Test
    public void aNewAppVersionSignsTheStoredUserOut() {
        SharedPreferencesUtils.setString(app(), "user_id", "1001");
        // 2.1.3 differs from the 2.1.4 that onCreate stores. user_id must read as an empty string
        // even with a null default, so it is overwritten rather than removed.
        SharedPreferencesUtils.setString(app(), "last_version_name", "2.1.3");

        app().onCreate();

        assertEquals("", SharedPreferencesUtils.getString(app(), "user_id", null));
        assertEquals("2.1.4", SharedPreferencesUtils.getString(app(), "last_version_name", null));
    }

    @Test
    public void mainScreenChecksForUpdatesOnceADayAndOffersNoneWhenCurrent() {
        MainActivity main = signIn("13800000001", "alice123");
        // waitUntil polls until the first sign-in has produced exactly one 010009 request.
        waitUntil(() -> server.requests("010009").size() == 1);
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            TextView text = dialog.findViewById(R.id.alert_dialog_content);
            // A dialog passes if it is hidden, has no alert_dialog_content view, or shows text
            // other than text_new_version, so only a showing new-version alert fails.
            assertTrue(!dialog.isShowing() || text == null || !text.getText().toString().equals(main.getString(R.string.text_new_version)));
        }
        // A second main screen on the same day, with the main looper drained so its start-up work
        // runs, must leave the 010009 count at one.
        Robolectric.buildActivity(MainActivity.class).setup();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, server.requests("010009").size());
    }

    @Test
    public void noNetworkAlertOpensWifiSettingsAtMostOnceInTenMinutes() {
        MainActivity main = signIn("13800000001", "alice123");
        ConnectivityManager connectivity = (ConnectivityManager) main.getSystemService(Context.CONNECTIVITY_SERVICE);
        // With no active network info, the activities built below see the device as offline.
        shadowOf(connectivity).setActiveNetworkInfo(null);
        // the last alert was more than ten minutes ago
        SharedPreferencesUtils.setLong(main, "last_network_alert_time", System.currentTimeMillis() - Duration.ofMinutes(11).toMillis());

        // Eleven minutes is past the ten-minute gap, so this screen shows the alert, and its
        // connect view must start the PICK_WIFI_NETWORK action.
        Robolectric.buildActivity(MainActivity.class).setup();
        dialogWith(R.id.none_network_alert_connect).findViewById(R.id.none_network_alert_connect).performClick();
        assertEquals("android.net.wifi.PICK_WIFI_NETWORK", shadowOf(app()).getNextStartedActivity().getAction());

        // The alert just shown leaves well under ten minutes since the last one, so a second
        // screen at once shows no dialog.
        Robolectric.buildActivity(MainActivity.class).setup();
        assertNull(dialogWith(R.id.none_network_alert_connect));
    }
}
