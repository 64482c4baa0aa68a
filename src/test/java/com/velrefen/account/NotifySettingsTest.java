/*
 * Drives the notification settings screens through Robolectric and checks that each switch change
 * sends exactly one request to the test server and shows as on when the screen is opened again.
 * notifySettings reaches the settings screen from the personal tab of a signed-in account. rows
 * lays out a list until its row count matches, and name and toggle read a row's label and switch,
 * so they are used only on a list that rows has returned. The rebind test points the first row's
 * view holder at another position to check that a reused row changes only the item it now shows.
 * The last test changes the default locale between two screen starts and restores it in finally.
 */
package com.velrefen.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.widget.Switch;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.test.platform.app.InstrumentationRegistry;

import com.velrefen.R;
import com.velrefen.activity.MainActivity;
import com.velrefen.activity.MessageSettingActivity;
import com.velrefen.activity.NotifySettingActivity;
import com.velrefen.activity.RegionSettingActivity;
import com.velrefen.activity.TriggerNotifyActivity;

import com.velrefen.util.SharedPreferencesUtils;

import java.util.Locale;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** I3 message reminders, I4 alert-area groups, I5 per-ship alerts. */
@RunWith(RobolectricTestRunner.class)
public class NotifySettingsTest extends AccountTestBase {

    /**
     * The returned settings screen is the activity that later taps and next calls start from, so
     * each sub-screen is opened from it and not from the main screen.
     */
    private static NotifySettingActivity notifySettings() {
        MainActivity main = personalTab("13800000001", "alice123");
        main.findViewById(R.id.fragment_notify_setting).performClick();
        return next(main, NotifySettingActivity.class);
    }

    /** Waits for the list to show the given number of rows. */
    private static RecyclerView rows(Activity screen, int count) {
        RecyclerView list = screen.findViewById(R.id.recycleView);
        // A RecyclerView built by Robolectric gets no layout pass on its own, so the lambda
        // measures it and lays it out in a fixed 1000 by 2000 box on every check. Only laid-out
        // rows are children, so the box must be tall enough to hold every expected row.
        waitUntil(() -> {
            list.measure(0, 0);
            list.layout(0, 0, 1000, 2000);
            return list.getChildCount() == count;
        });
        return list;
    }

    /**
     * Reads the row by child index, not adapter position; the two agree only while the list shows
     * its items from the first one.
     */
    private static String name(RecyclerView list, int row) {
        return ((TextView) list.getChildAt(row).findViewById(R.id.region_name)).getText().toString();
    }

    private static Switch toggle(RecyclerView list, int row) {
        return list.getChildAt(row).findViewById(R.id.region_switch);
    }

    @Test
    public void messageReminderToggleIsKept() {
        NotifySettingActivity settings = notifySettings();
        tap(settings, R.id.new_message_remind_setting);
        RecyclerView list = rows(next(settings, MessageSettingActivity.class), 4);
        assertEquals("Position reports", name(list, 2));
        assertFalse(toggle(list, 2).isChecked());

        // The test waits for the one remindSetUpByUser request before reopening the screen, so the
        // reopened list reads the state after the change.
        toggle(list, 2).performClick();
        waitUntil(() -> server.requests("news/remindSetUpByUser").size() == 1);

        tap(settings, R.id.new_message_remind_setting);
        list = rows(next(settings, MessageSettingActivity.class), 4);
        assertTrue(toggle(list, 2).isChecked());
        // Row 0 must still be on, so switching row 2 must leave the other rows as they were.
        assertTrue(toggle(list, 0).isChecked());
    }

    @Test
    public void areaGroupToggleIsKeptAndShipCountShows() {
        NotifySettingActivity settings = notifySettings();
        tap(settings, R.id.new_area_remind_setting);
        RegionSettingActivity region = next(settings, RegionSettingActivity.class);
        RecyclerView list = rows(region, 2);
        assertEquals("Singapore Strait", name(list, 1));
        assertFalse(toggle(list, 1).isChecked());
        TextView count = region.findViewById(R.id.remind_ship);
        // The ship count fills in apart from the list, so it is awaited on its own; it starts at
        // 2, and the ship test expects 3 after one more ship is switched on.
        waitUntil(() -> "2".equals(count.getText().toString()));

        toggle(list, 1).performClick();
        waitUntil(() -> server.requests("area/updateUserAreaGourp").size() == 1);
        // The channel parameter is compared as the exact string "6".
        assertEquals("6", server.requests("area/updateUserAreaGourp").get(0).params.get("channel"));

        tap(settings, R.id.new_area_remind_setting);
        list = rows(next(settings, RegionSettingActivity.class), 2);
        assertTrue(toggle(list, 1).isChecked());
        assertTrue(toggle(list, 0).isChecked());
    }

    @Test
    public void shipToggleIsKeptAndCounted() {
        NotifySettingActivity settings = notifySettings();
        tap(settings, R.id.new_area_remind_setting);
        RegionSettingActivity region = next(settings, RegionSettingActivity.class);
        tap(region, R.id.ship_list);
        TriggerNotifyActivity ships = next(region, TriggerNotifyActivity.class);
        RecyclerView list = rows(ships, 3);
        assertEquals("Coral Bay", name(list, 2));
        assertFalse(toggle(list, 2).isChecked());

        toggle(list, 2).performClick();
        waitUntil(() -> server.requests("area/updateUserShip").size() == 1);
        // mmsis holds just the switched ship's number, with no other ships listed.
        assertEquals("412000003", server.requests("area/updateUserShip").get(0).params.get("mmsis"));

        tap(region, R.id.ship_list);
        list = rows(next(region, TriggerNotifyActivity.class), 3);
        assertTrue(toggle(list, 2).isChecked());
        // back on the area screen the count follows
        InstrumentationRegistry.getInstrumentation().callActivityOnResume(region);
        waitUntil(() -> "3".equals(((TextView) region.findViewById(R.id.remind_ship)).getText().toString()));
    }

    @Test
    public void aRowReboundToAnotherSettingChangesOnlyThatOne() {
        NotifySettingActivity settings = notifySettings();
        tap(settings, R.id.new_message_remind_setting);
        rebindFirstRowAndSwitchOn(rows(next(settings, MessageSettingActivity.class), 4), 2, "news/remindSetUpByUser");
        // The item at position 2 has id 3, and the request must carry that id, not the id of the
        // item row 0 showed before it was rebound.
        assertEquals("3", server.requests("news/remindSetUpByUser").get(0).params.get("id"));

        tap(settings, R.id.new_area_remind_setting);
        RegionSettingActivity region = next(settings, RegionSettingActivity.class);
        rebindFirstRowAndSwitchOn(rows(region, 2), 1, "area/updateUserAreaGourp");
        // 502 is the group id of the item at position 1.
        assertEquals("502", server.requests("area/updateUserAreaGourp").get(0).params.get("groupId"));

        tap(region, R.id.ship_list);
        rebindFirstRowAndSwitchOn(rows(next(region, TriggerNotifyActivity.class), 3), 2, "area/updateUserShip");
        assertEquals("412000003", server.requests("area/updateUserShip").get(0).params.get("mmsis"));
    }

    /** Binds the first row (on) to the item at position (off), as scrolling reuses a row, and switches it on. */
    private void rebindFirstRowAndSwitchOn(RecyclerView list, int position, String path) {
        // Calling bindViewHolder on the first row's holder with a new position does what
        // RecyclerView does when scrolling reuses a row. The row was on for its old item and now
        // shows an off item, so the click turns the new item on.
        list.getAdapter().bindViewHolder(list.getChildViewHolder(list.getChildAt(0)), position);
        toggle(list, 0).performClick();
        // The test waits for a call with isOpen "1" and then requires exactly one call on the
        // path. Any call for the row's former item, or a second call, fails the test. Each path is
        // used only once in this test, so the count starts at zero.
        waitUntil(() -> server.requests(path).stream().anyMatch(call -> "1".equals(call.params.get("isOpen"))));
        assertEquals(1, server.requests(path).size());
    }

    @Test
    public void settingsRequestsCarryTheAppLanguage() {
        // Sets the stored user id directly, because the screens below are built without signing
        // in.
        SharedPreferencesUtils.setString(RuntimeEnvironment.getApplication(), "user_id", "1001");
        Locale locale = Locale.getDefault();
        try {
            Locale[] locales = {Locale.FRANCE, Locale.TAIWAN};
            for (int i = 0; i < 2; i++) {
                Locale.setDefault(locales[i]);
                Robolectric.buildActivity(MessageSettingActivity.class).setup();
                // sent is copied into a new local because the lambda can only capture an
                // effectively final variable. Each start must add one request before the locale
                // changes again.
                int sent = i + 1;
                waitUntil(() -> server.requests("news/getUserRemindSetUp").size() == sent);
            }
        } finally {
            // Restores the JVM default locale so later tests do not run under the last locale set
            // here.
            Locale.setDefault(locale);
        }
        // A France locale must send "en" and a Taiwan locale "zh-CN", so the header is a mapped
        // value and not the locale's own tag.
        assertEquals("en", server.requests("news/getUserRemindSetUp").get(0).headers.get("Accept-Language"));
        assertEquals("zh-CN", server.requests("news/getUserRemindSetUp").get(1).headers.get("Accept-Language"));
    }
}
