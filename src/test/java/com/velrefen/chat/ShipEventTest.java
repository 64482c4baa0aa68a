/*
 * Drives the ship conversation screen under Robolectric. A signed-in user gets position, alarm,
 * voice and port-call data from a peer socket or from synced data, then opens the conversation
 * from the messages tab. The tests check the event cards, chat sends and read receipts, paging at
 * the top, resending a failed voice clip, dialling and the handoff to the map. Most tests start
 * from openOceanStar, which leaves the peer socket in the ship field for later frames. card and
 * text find list rows and read their views, and the stored DbMessage rows and the frames the peer
 * saw are checked against what the screen shows.
 */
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
import android.media.MediaPlayer;
import android.os.Looper;
import android.view.View;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonParser;
import com.velrefen.R;
import com.velrefen.activity.EventMessageActivity;
import com.velrefen.activity.MainActivity;
import com.velrefen.activity.MapActivity;
import com.velrefen.activity.MessageActivity;
import com.velrefen.db.DBHelper;
import com.velrefen.model.db.DbMessage;
import com.velrefen.model.websocket.message.UpLoadVoiceReport;
import com.velrefen.util.DateUtil;
import com.velrefen.util.GenerateByteUtil;
import com.velrefen.util.SharedPreferencesUtils;
import com.velrefen.websocket.WebSocketClient;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import okhttp3.WebSocket;
import okio.ByteString;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;
import org.xutils.common.util.KeyValue;
import org.xutils.db.sqlite.WhereBuilder;

/** F8-F10: a ship's conversation with its event timeline. */
@RunWith(RobolectricTestRunner.class)
public class ShipEventTest extends ChatTestBase {

    /**
     * Peer socket logged in as 2001. It is set by openOceanStar and reused by tests that send more
     * frames as the ship, and it stays null until that call.
     */
    private WebSocket ship;

    /** Ocean Star reports its position and an alarm; Alice opens the ship's conversation. */
    private EventMessageActivity openOceanStar() {
        MainActivity main = signIn("13800000001", "alice123");
        openMessagesTab(main);
        ship = connectPeer("2001");
        // Event times travel as whole Unix seconds in a string, so the current millis are divided
        // by 1000.
        String secs = String.valueOf(System.currentTimeMillis() / 1000);
        // Both frames go from 2001 to 1001 with msgType 3. The contentType 8 frame carries
        // position fields (lon, lat, speed, course, remark) and the contentType 9 frame carries
        // alarm fields, each content being a JSON array encoded as a string.
        ship.send(frame("msgType", 3, "contentType", 8, "fromId", "2001", "toId", "1001", "tag", "01pos", "content",
                "[{\"lon\":\"73470000\",\"lat\":\"18510000\",\"speed\":\"12.5\",\"course\":\"135\",\"remark\":\"Noon position\",\"time\":\"" + secs + "\",\"type\":\"1\"}]"));
        ship.send(frame("msgType", 3, "contentType", 9, "fromId", "2001", "toId", "1001", "tag", "01alarm", "content",
                "[{\"type\":\"2\",\"lon\":\"73470000\",\"lat\":\"18510000\",\"remark\":\"Engine room fire\",\"time\":\"" + secs + "\"}]"));
        // Waiting for two unread on the row means both frames were received and counted before the
        // row is opened, so the screen does not open with a list that lacks them.
        waitUntil(() -> unread(main, "Ocean Star", false) == 2);
        // Ship rows open EventMessageActivity rather than the plain chat screen, so openRow is
        // told which class to expect.
        return openRow(main, "Ocean Star", EventMessageActivity.class);
    }

    /**
     * Walks every adapter position and returns the first row holding a view with the given id, or
     * null if none does. Callers pick the kind of card by passing an id that only that card
     * carries, such as the speed/course field of a position card.
     */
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

    /**
     * A missing id gives null and so a NullPointerException on getText, which fails the calling
     * test at once.
     */
    private static String text(View item, int id) {
        return ((TextView) item.findViewById(id)).getText().toString();
    }

    @Test
    public void shipConversationShowsItsEventsAndChatsWithItsContact() {
        EventMessageActivity screen = openOceanStar();
        // text takes a View, so the window's decor view is passed to reach the screen title.
        assertEquals("Ocean Star", text(screen.getWindow().getDecorView(), R.id.activity_title));
        View position = card(screen, R.id.event_speed_course);
        // The raw lon and lat strings from the frame are expected as degree-minute text with
        // hemisphere letters, and speed and course are joined as knots and degrees.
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
        // peerFrame returns the matching frame's text, so it is parsed as JSON to check that the
        // reply was addressed to 2001, the peer that sent the events.
        assertEquals("2001", JsonParser.parseString(peerFrame("Please report your ETA")).getAsJsonObject().get("toId").getAsString());
        // This is a wait rather than an assert because the stored status only becomes 1 once the
        // confirmation comes back over the socket.
        waitUntil(() -> status("content", "Please report your ETA") == 1);
    }

    @Test
    public void colleaguesMessageIsStoredUnreadAndNeitherShownNorReceiptedOnTheShipsScreen() throws Exception {
        EventMessageActivity screen = openOceanStar();
        ListView list = screen.findViewById(R.id.activity_event_list);
        // Row count before the new messages: the ship's message must add exactly one row and the
        // colleague's none.
        int shown = list.getAdapter().getCount();
        WebSocket bob = connectPeer("1002");
        say(bob, "1002", "1001", "Shore note");
        say(ship, "2001", "1001", "Ocean Star here");
        // The read receipt for the ship's message shows the screen handled it, and the row count
        // and the colleague's stored state are checked after that point.
        waitUntil(() -> readBy("Ocean Star here").contains("1001"));
        assertEquals(shown + 1, list.getAdapter().getCount());
        // The colleague's message is still stored, but it stays unread and no reader is recorded,
        // because it belongs to another conversation than the open one.
        assertFalse(stored("content", "Shore note").isRead());
        assertTrue(readBy("Shore note").isEmpty());
    }

    @Test
    public void scrollingUpAfterNewMessagesLoadsNoShownRowAgain() throws Exception {
        EventMessageActivity screen = openOceanStar();
        ListView list = screen.findViewById(R.id.activity_event_list);
        int shown = list.getAdapter().getCount();
        // Fourteen live messages are appended. The check below is that a load triggered at the top
        // still leaves exactly one row per stored message.
        for (int i = 1; i <= 14; i++) {
            say(ship, "2001", "1001", "e " + i);
        }
        waitUntil(() -> list.getAdapter().getCount() == shown + 14);
        list.setSelection(0);
        waitUntil(() -> list.getFirstVisiblePosition() == 0);
        // The scroll listener is called directly with SCROLL_STATE_IDLE while the first row is
        // visible, which is the state that makes the screen load older rows.
        shadowOf(list).getOnScrollListener().onScrollStateChanged(list, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
        // The adapter count must equal the stored count for this mmsi, so no shown row was loaded
        // twice and none is missing.
        assertEquals(DBHelper.getDbManager().selector(DbMessage.class).where("mmsi", "=", "412000001").count(),
                list.getAdapter().getCount());
    }

    @Test
    public void voiceRecordedOfflineIsStoredFailedAndItsRowResendsIt() throws Exception {
        EventMessageActivity screen = openOceanStar();
        // RECORD_AUDIO is granted before switching to voice input, so recording is not stopped by
        // a permission request.
        shadowOf(screen.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO);
        screen.findViewById(R.id.bar_edit_type).performClick();
        // Disconnecting before recording makes the clip's send fail at once.
        WebSocketClient.getInstance().disConnect();
        record(screen.findViewById(R.id.bar_edit_voice));
        // The stored row with status 5 is of type 3, the same type counted below once resent, so
        // the failed clip was kept rather than dropped.
        assertEquals(3, stored("status", 5).getType());

        // back in the foreground the heartbeat reconnects; the fail icon's dialog sends it again
        WebSocketClient.getInstance().startHeartbeat();
        waitUntil(() -> WebSocketClient.getInstance().isConnect());
        ListView list = screen.findViewById(R.id.activity_event_list);
        // The newest row is the failed voice message, and its fail icon opens the resend dialog.
        item(list, list.getAdapter().getCount() - 1).findViewById(R.id.item_message_self_send_fail).performClick();
        dialogWith(R.id.message_resend_send).findViewById(R.id.message_resend_send).performClick();
        // The resend reaches the peer as a contentType 3 frame from 1001, after which the stored
        // row moves to status 1.
        peerFrame("\"contentType\":3", "\"fromId\":\"1001\"");
        waitUntil(() -> status("type", 3) == 1);
    }

    @Test
    public void dialButtonAsksForThePermissionThenCallsTheShipsContact() {
        EventMessageActivity screen = openOceanStar();
        screen.findViewById(R.id.activity_event_dial).performClick();
        // The first click only requests CALL_PHONE, and no call starts before the grant.
        assertEquals(Manifest.permission.CALL_PHONE, shadowOf(screen).getLastRequestedPermission().requestedPermissions[0]);

        shadowOf(screen.getApplication()).grantPermissions(Manifest.permission.CALL_PHONE);
        // The result is delivered by hand with request code 1, which the test assumes is the code
        // the screen used for this request.
        screen.onRequestPermissionsResult(1, new String[]{Manifest.permission.CALL_PHONE}, new int[]{PackageManager.PERMISSION_GRANTED});
        Dialog dial = dialogWith(R.id.dialog_dial);
        // The dialog shows 13900000001, the same number the call intent must carry.
        assertEquals("13900000001", ((TextView) dial.findViewById(R.id.dialog_content)).getText().toString());
        dial.findViewById(R.id.dialog_dial).performClick();
        Intent call = shadowOf(screen).getNextStartedActivity();
        // Confirming starts an ACTION_CALL intent with a tel: URI for that number.
        assertEquals(Intent.ACTION_CALL, call.getAction());
        assertEquals("tel:13900000001", call.getDataString());
    }

    @Test
    public void alarmFromACrewMemberShowsItsTypeAndRemarkInTheChat() {
        MainActivity main = signIn("13800000001", "alice123");
        openMessagesTab(main);
        // A crew member's socket (2003) sends the same alarm frame as the ship; here it lands in
        // an ordinary MessageActivity chat instead of the event screen.
        connectPeer("2003").send(frame("msgType", 3, "contentType", 9, "fromId", "2003", "toId", "1001", "tag", "01alarm", "content",
                "[{\"type\":\"2\",\"lon\":\"73470000\",\"lat\":\"18510000\",\"remark\":\"Engine room fire\",\"time\":\"" + System.currentTimeMillis() / 1000 + "\"}]"));
        waitUntil(() -> unread(main, "Liu Yang", false) == 1);
        ListView list = openRow(main, "Liu Yang", MessageActivity.class).findViewById(R.id.activity_message_list);
        // The alarm is the newest message, so it is the last adapter row.
        View alarm = item(list, list.getAdapter().getCount() - 1);
        assertEquals("Fire", text(alarm, R.id.event_type));
        assertEquals("Engine room fire", text(alarm, R.id.event_content));
    }

    @Test
    public void voiceClipThatFailedToLoadPlaysOnTheNextTap() throws Exception {
        EventMessageActivity screen = openOceanStar();
        List<MediaPlayer> players = new ArrayList<>();
        // Every MediaPlayer created is recorded, so the test can tell that the second tap built a
        // fresh player.
        ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(player));
        ListView list = screen.findViewById(R.id.activity_event_list);
        int shown = list.getAdapter().getCount();
        // A binary frame built by GenerateByteUtil from an UpLoadVoiceReport, naming the clip
        // ship.amr. The screen is expected to fetch it from the server's /voice path.
        ship.send(ByteString.of(GenerateByteUtil.getBytes(new UpLoadVoiceReport("2001", "1001", "", "01voice", "ship.amr", "3",
                new byte[]{'#', '!', 'A', 'M', 'R', '\n'}))));
        waitUntil(() -> list.getAdapter().getCount() > shown);
        // The new row sits at index shown, the first position after the rows that were there
        // before the frame.
        View voice = item(list, shown).findViewById(R.id.item_message_other_voice);
        // the player cannot read the clip yet, so the first tap fails
        voice.performClick();
        String url = server.url() + "/voice/ship.amr";
        // Registering media info for the clip URL is what lets a player prepare it, so only the
        // second tap can succeed: 1000 is the duration in ms and 0 the preparation delay.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(url), new ShadowMediaPlayer.MediaInfo(1000, 0));
        voice.performClick();
        // Idling 100 ms lets the asynchronous prepare finish and playback start.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        // Two players means the failed first one was not reused, and the second is the one
        // playing.
        assertEquals(2, players.size());
        assertTrue(players.get(1).isPlaying());
    }

    @Test
    public void portCallCardOpensTheMapOnThatShip() throws Exception {
        MainActivity main = signIn("13800000001", "alice123");
        // sent on this day of last month: shown with its date
        Calendar lastMonth = Calendar.getInstance();
        lastMonth.add(Calendar.MONTH, -1);
        // Moves every stored type 5 message to last month before the messages tab opens, so the
        // port-call card shows an MM-dd HH:mm time.
        DBHelper.getDbManager().update(DbMessage.class, WhereBuilder.b("type", "=", 5), new KeyValue("send_time", lastMonth.getTime()));
        openMessagesTab(main);
        // Sea Pearl's conversation comes from the synced data, not from frames the test sends.
        EventMessageActivity screen = openRow(main, "Sea Pearl", EventMessageActivity.class);
        View port = card(screen, R.id.event_port_dynamic);
        assertNotNull(port);
        assertEquals("Qingdao", text(port, R.id.event_port_dynamic));
        assertEquals(DateUtil.DateToFormatStr(lastMonth.getTime(), "MM-dd HH:mm"), text(port, R.id.item_send_time));
        port.performClick();
        next(screen, MapActivity.class);
        // Clicking the card starts MapActivity and stores the ship's mmsi under map_select_ship.
        assertEquals("412000002", SharedPreferencesUtils.getString(screen, "map_select_ship", ""));
    }
}
