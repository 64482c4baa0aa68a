/*
 * Checks which push identifier the app keeps under push_id at start-up and how it is reported, and
 * that the main screen clears a launcher badge. restartOn sets a system property, empties push_id
 * and runs the application's onCreate again, so pushId is read only after a restart. System
 * property overrides are reset after every test, so a property set by one test cannot steer the
 * next. Launcher is a content provider registered under the launcher settings authority; it keeps
 * the extras of its change_badge call for the test to read.
 */
package com.velrefen.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;

import com.velrefen.util.AndroidUtil;
import com.velrefen.util.SharedPreferencesUtils;

import cn.jpush.android.api.JPushInterface;

import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowSystemProperties;

/** J1 push registration at start-up, J3 the badge cleared when the main screen shows. */
@RunWith(RobolectricTestRunner.class)
public class PushTest extends AccountTestBase {

    @After
    public void forgetThePhoneKind() {
        ShadowSystemProperties.reset();
    }

    private static String pushId() {
        return SharedPreferencesUtils.getString(RuntimeEnvironment.getApplication(), "push_id", "");
    }

    /** Starts the application again on a phone whose system sets the given property (null: neither). */
    private static void restartOn(String property) {
        if (property != null) {
            ShadowSystemProperties.override(property, "1");
        }
        // push_id is emptied first, so any value read afterwards was written by this start.
        SharedPreferencesUtils.setString(RuntimeEnvironment.getApplication(), "push_id", "");
        RuntimeEnvironment.getApplication().onCreate();
        waitUntil(() -> true);
    }

    @Test
    public void huaweiTokenIsStoredAndReportedForTheSignedInUser() {
        restartOn("ro.build.version.emui");
        String token = pushId();
        assertTrue(AndroidUtil.isNotEmpty(token));
        // A token exists right after start, but no 000013 report goes out while no user is signed
        // in.
        assertTrue(server.requests("000013").isEmpty());

        signIn("13800000001", "alice123");
        // The sign-in request must carry the same token as its eighth field.
        assertEquals(token, server.requests("800306").get(0).fields().get(7));
        restartOn("ro.build.version.emui");
        later(1);
        // After the restart with a user signed in, exactly one 000013 report must be sent.
        waitUntil(() -> server.requests("000013").size() == 1);
        List<String> v = server.requests("000013").get(0).fields();
        // Field 0 is the user id, field 1 the phone kind label and field 6 the token.
        assertEquals("1001", v.get(0));
        assertEquals("HUAWEI", v.get(1));
        assertEquals(token, v.get(6));
    }

    @Test
    public void otherPhonesStoreTheJPushIdAndXiaomiStoresNone() {
        restartOn(null);
        // Without either property, push_id holds the JPush registration id, which must not be
        // empty.
        assertEquals(JPushInterface.getRegistrationID(RuntimeEnvironment.getApplication()), pushId());
        assertTrue(AndroidUtil.isNotEmpty(pushId()));
        signIn("13800000001", "alice123");
        assertEquals(pushId(), server.requests("800306").get(0).fields().get(7));

        restartOn("ro.miui.ui.version.name");
        // With the ro.miui.ui.version.name property, push_id stays empty and no 000013 report is
        // sent, even though a user signed in earlier.
        assertEquals("", pushId());
        assertTrue(server.requests("000013").isEmpty());
    }

    /** Stands in for the Huawei launcher's badge provider. */
    public static class Launcher extends ContentProvider {
        /**
         * Static so the test can read what the provider received. Each test sets it to null first,
         * because a static field outlives a single test.
         */
        static Bundle badge;

        @Override
        public Bundle call(String method, String arg, Bundle extras) {
            if ("change_badge".equals(method)) {
                badge = extras;
            }
            // Returns no result bundle; the test only checks the extras that were passed in.
            return null;
        }

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] p, String s, String[] a, String o) {
            return null;
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String s, String[] a) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String s, String[] a) {
            return 0;
        }
    }

    @Test
    public void mainScreenClearsTheHuaweiBadge() {
        Launcher.badge = null;
        // The provider must be registered under this authority before sign-in, and the emui
        // property set, so the main screen's badge call reaches it.
        Robolectric.setupContentProvider(Launcher.class, "com.huawei.android.launcher.settings");
        ShadowSystemProperties.override("ro.build.version.emui", "1");
        signIn("13800000001", "alice123");

        assertNotNull(Launcher.badge);
        // The -1 default tells a missing badgenumber key apart from a count cleared to 0.
        assertEquals(0, Launcher.badge.getInt("badgenumber", -1));
        assertEquals("com.velrefen.activity.StartActivity", Launcher.badge.getString("class"));
    }
}
