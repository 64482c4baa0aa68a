package com.velrefen.chat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonParser;
import com.velrefen.R;
import com.velrefen.activity.EventMessageActivity;
import com.velrefen.activity.MainActivity;
import com.velrefen.activity.MapActivity;
import com.velrefen.db.DBHelper;
import com.velrefen.model.db.DbMessage;
import com.velrefen.util.DateUtil;
import com.velrefen.util.SharedPreferencesUtils;

import java.util.Calendar;

import okhttp3.WebSocket;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.xutils.common.util.KeyValue;
import org.xutils.db.sqlite.WhereBuilder;

/** F8-F10: a ship's conversation with its event timeline. */
@RunWith(RobolectricTestRunner.class)
public class ShipEventTest extends ChatTestBase {

    private WebSocket ship;

    /** Ocean Star reports its position and an alarm; Alice opens the ship's conversation. */
    private EventMessageActivity openOceanStar() {
        MainActivity main = signIn("13800000001", "alice123");
        openMessagesTab(main);
        ship = connectPeer("2001");
        String secs = String.valueOf(System.currentTimeMillis() / 1000);
        ship.send(frame("msgType", 3, "contentType", 8, "fromId", "2001", "toId", "1001", "tag", "01pos", "content",
                "[{\"lon\":\"73470000\",\"lat\":\"18510000\",\"speed\":\"12.5\",\"course\":\"135\",\"remark\":\"Noon position\",\"time\":\"" + secs + "\",\"type\":\"1\"}]"));
        ship.send(frame("msgType", 3, "contentType", 9, "fromId", "2001", "toId", "1001", "tag", "01alarm", "content",
                "[{\"type\":\"2\",\"lon\":\"73470000\",\"lat\":\"18510000\",\"remark\":\"Engine room fire\",\"time\":\"" + secs + "\"}]"));
        waitUntil(() -> unread(main, "Ocean Star", false) == 2);
        return openRow(main, "Ocean Star", EventMessageActivity.class);
    }

    private static View card(EventMessageActivity screen, int viewId) {
        ListView list = screen.findViewById(R.id.activity_event_list);
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            View item = item(list, i);
            if (item.findViewById(viewId) != null) {
                return item;
            }
        }
        return null;
    }

    private static String text(View item, int id) {
        return ((TextView) item.findViewById(id)).getText().toString();
    }

    @Test
    public void shipConversationShowsItsEventsAndChatsWithItsContact() {
        EventMessageActivity screen = openOceanStar();
        assertEquals("Ocean Star", text(screen.getWindow().getDecorView(), R.id.activity_title));
        View position = card(screen, R.id.event_speed_course);
        assertEquals("122°27.000′E/30°51.000′N", text(position, R.id.event_latlon));
        assertEquals("12.5kn/135°", text(position, R.id.event_speed_course));
        assertEquals("Noon position", text(position, R.id.event_remark));
        View alarm = card(screen, R.id.event_type);
        assertEquals("Fire", text(alarm, R.id.event_type));
        assertEquals("Engine room fire", text(alarm, R.id.event_content));
        // opening it read both events
        peerFrame("\"contentType\":11", "\"fromId\":\"1001\"");

        ((EditText) screen.findViewById(R.id.bar_edit_text)).setText("Please report your ETA");
        screen.findViewById(R.id.bar_edit_send).performClick();
        assertEquals("2001", JsonParser.parseString(peerFrame("Please report your ETA")).getAsJsonObject().get("toId").getAsString());
        waitUntil(() -> status("content", "Please report your ETA") == 1);
    }

    @Test
    public void colleaguesMessageIsStoredUnreadAndNeitherShownNorReceiptedOnTheShipsScreen() throws Exception {
        EventMessageActivity screen = openOceanStar();
        ListView list = screen.findViewById(R.id.activity_event_list);
        int shown = list.getAdapter().getCount();
        WebSocket bob = connectPeer("1002");
        say(bob, "1002", "1001", "Shore note");
        say(ship, "2001", "1001", "Ocean Star here");
        waitUntil(() -> readBy("Ocean Star here").contains("1001"));
        assertEquals(shown + 1, list.getAdapter().getCount());
        assertFalse(stored("content", "Shore note").isRead());
        assertTrue(readBy("Shore note").isEmpty());
    }

    @Test
    public void dialButtonAsksForThePermissionThenCallsTheShipsContact() {
        EventMessageActivity screen = openOceanStar();
        screen.findViewById(R.id.activity_event_dial).performClick();
        assertEquals(Manifest.permission.CALL_PHONE, shadowOf(screen).getLastRequestedPermission().requestedPermissions[0]);

        shadowOf(screen.getApplication()).grantPermissions(Manifest.permission.CALL_PHONE);
        screen.onRequestPermissionsResult(1, new String[]{Manifest.permission.CALL_PHONE}, new int[]{PackageManager.PERMISSION_GRANTED});
        Dialog dial = dialogWith(R.id.dialog_dial);
        assertEquals("13900000001", ((TextView) dial.findViewById(R.id.dialog_content)).getText().toString());
        dial.findViewById(R.id.dialog_dial).performClick();
        Intent call = shadowOf(screen).getNextStartedActivity();
        assertEquals(Intent.ACTION_CALL, call.getAction());
        assertEquals("tel:13900000001", call.getDataString());
    }

    @Test
    public void portCallCardOpensTheMapOnThatShip() throws Exception {
        MainActivity main = signIn("13800000001", "alice123");
        // sent on this day of last month: shown with its date
        Calendar lastMonth = Calendar.getInstance();
        lastMonth.add(Calendar.MONTH, -1);
        DBHelper.getDbManager().update(DbMessage.class, WhereBuilder.b("type", "=", 5), new KeyValue("send_time", lastMonth.getTime()));
        openMessagesTab(main);
        EventMessageActivity screen = openRow(main, "Sea Pearl", EventMessageActivity.class);
        View port = card(screen, R.id.event_port_dynamic);
        assertNotNull(port);
        assertEquals("Qingdao", text(port, R.id.event_port_dynamic));
        assertEquals(DateUtil.DateToFormatStr(lastMonth.getTime(), "MM-dd HH:mm"), text(port, R.id.item_send_time));
        port.performClick();
        next(screen, MapActivity.class);
        assertEquals("412000002", SharedPreferencesUtils.getString(screen, "map_select_ship", ""));
    }
}
