/*
 * Tests WebSocketClient and WebSocketDispatch against the test server. It covers frames the app
 * sends after sign-in and on receipt, storing of received messages, and marking a send failed when
 * no confirmation comes. It also covers matching a confirmation to its message by tag,
 * disconnecting in the background and resyncing in the foreground without duplicates, ignoring a
 * replaced socket's late events, and the no-signal bar following connectivity. sentByApp reads the
 * server's frame log for frames sent by user 1001, and stored looks up a message by content in the
 * current user's database.
 */
package com.velrefen.session;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;

import com.velrefen.R;
import com.velrefen.ServerTestBase;
import com.velrefen.activity.MainActivity;
import com.velrefen.activity.MessageActivity;
import com.velrefen.db.DBHelper;
import com.velrefen.model.User;
import com.velrefen.model.db.DbMessage;
import com.velrefen.stubserver.State;
import com.velrefen.websocket.WebSocketClient;
import com.velrefen.websocket.WebSocketDispatch;

import java.io.IOException;
import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowNetworkInfo;

import okhttp3.WebSocket;

/** K4 the socket, K5 unconfirmed sends, K2 background and foreground, K8 the no-signal bar. */
@RunWith(RobolectricTestRunner.class)
public class SocketTest extends ServerTestBase {

    /**
     * Frame template from 2001 to 1001 with msgType 2 and contentType 0. %s is the message text,
     * nested as JSON inside the content string.
     */
    private static final String HELLO = "{\"msgType\":2,\"contentType\":0,\"fromId\":\"2001\",\"toId\":\"1001\","
            + "\"content\":\"[{\\\"content\\\":\\\"%s\\\"}]\"}";

    /**
     * Scans every frame the server logged, counting only inbound ones from user 1001, which are
     * the frames the app sent.
     */
    private boolean sentByApp(String fragment) {
        for (State.Frame frame : server.state().frames) {
            if ("in".equals(frame.direction) && "1001".equals(frame.userId) && frame.text.contains(fragment)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Turns the query's checked exception into AssertionError so it can be used inside waitUntil
     * lambdas. It returns null while no row matches.
     */
    private static DbMessage stored(String content) {
        try {
            return DBHelper.getDbManager().selector(DbMessage.class).where("content", "=", content).findFirst();
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    @Test
    public void socketSendsHeartbeatsStoresAndAcknowledgesMessages() throws Exception {
        signIn("13800000001", "alice123");
        // A msgType 1 frame from the app must appear after sign-in without any other action.
        waitUntil(() -> sentByApp("\"msgType\":1"));

        connectPeer("2001").send(String.format(HELLO, "ahoy"));
        // Both the app's msgType 4 frame and the stored row are waited for. The stored msgId must
        // then equal the id the server gave its latest message.
        waitUntil(() -> sentByApp("\"msgType\":4") && stored("ahoy") != null);
        DbMessage message = stored("ahoy");
        assertEquals("2001", message.getFrom());
        assertEquals(server.state().messages.get(server.state().messages.size() - 1).id, message.getMsgId());
    }

    private static MessageActivity chatWithBob() throws Exception {
        User bob = DBHelper.getDbManager().selector(User.class).where("user_id", "=", "1002").findFirst();
        // The chat screen takes the contact as user_info and the signed-in user's id as user_id.
        Intent intent = new Intent().putExtra("user_info", bob).putExtra("user_id", "1001");
        return Robolectric.buildActivity(MessageActivity.class, intent).setup().get();
    }

    @Test
    public void aSendThatNoConfirmationMeetsIsMarkedFailed() throws Exception {
        signIn("13800000001", "alice123");
        MessageActivity chat = chatWithBob();
        // Closing the server first means the send below gets no confirmation.
        server.close();

        ((EditText) chat.findViewById(R.id.bar_edit_text)).setText("anyone there");
        chat.findViewById(R.id.bar_edit_send).performClick();
        assertEquals(7, stored("anyone there").getStatus());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(6));
        // Status is 7 right after sending and 5 after six idle seconds with no confirmation, so
        // the timeout falls within those six seconds.
        assertEquals(5, stored("anyone there").getStatus());
    }

    @Test
    public void confirmationMatchesTheSentMessageByItsTag() throws Exception {
        // There is no sign-in here: setTag alone opens user 1001's database for direct saves.
        DBHelper.setTag("1001");
        for (String tag : new String[]{"01first", "01second"}) {
            DbMessage sending = new DbMessage(tag);
            // msgId is the tag's length (7 for 01first, 8 for 01second), so the two rows have
            // distinct ids before confirmation.
            sending.setMsgId(tag.length());
            sending.setFlag(tag);
            sending.setStatus(7);
            DBHelper.getDbManager().save(sending);
        }
        // dispatch is called directly with a confirmation for 01second that carries server id 900.
        WebSocketDispatch.dispatch("{\"msgType\":4,\"contentType\":0,\"tag\":\"01second\",\"msgId\":\"900\",\"time\":\"1700000000000\"}");

        DbMessage confirmed = stored("01second");
        assertEquals(900, confirmed.getMsgId());
        assertEquals(1, confirmed.getStatus());
        assertNull(confirmed.getFlag());
        // Only the row with the matching tag changes: it takes msgId 900 and status 1 and loses
        // its flag, while 01first stays at 7.
        assertEquals(7, stored("01first").getStatus());
    }

    @Test
    public void leavingDisconnectsAndComingBackReconnectsAndSyncsWithoutDuplicates() throws Exception {
        signIn("13800000001", "alice123");
        WebSocket ship = connectPeer("2001");
        waitUntil(() -> server.isConnected("1001"));
        ship.send(String.format(HELLO, "live"));
        waitUntil(() -> stored("live") != null);

        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
        main.pause().stop();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        // Pausing and stopping main, then idling three seconds, is expected to disconnect 1001.
        waitUntil(() -> !server.isConnected("1001"));

        // Sent while 1001 is offline, so it can only arrive through the sync after the reconnect.
        ship.send(String.format(HELLO, "while away"));
        // Count of 00006c requests before resuming, so the wait can see a new one.
        int syncs = server.requests("00006c").size();
        main.restart().resume();
        waitUntil(() -> server.isConnected("1001") && server.requests("00006c").size() > syncs);
        waitUntil(() -> stored("while away") != null);
        // live was stored before leaving, and the sync must not store it a second time.
        assertEquals(1, DBHelper.getDbManager().selector(DbMessage.class).where("content", "=", "live").count());
    }

    @Test
    public void aReplacedSocketsLateEndLeavesTheLiveOneConnected() {
        signIn("13800000001", "alice123");
        WebSocketClient client = WebSocketClient.getInstance();
        waitUntil(client::isConnect);
        // any socket other than the client's own stands for one that a reconnect replaced
        WebSocket replaced = connectPeer("2001");
        // Failure and close events for a socket that is not the client's current one must leave
        // the connection state as it was.
        client.onFailure(replaced, new IOException("Canceled"), null);
        client.onClosed(replaced, 1002, "renew ws connect");
        assertTrue(client.isConnect());
    }

    @Test
    public void noSignalBarFollowsConnectivity() throws Exception {
        signIn("13800000001", "alice123");
        MessageActivity chat = chatWithBob();
        ConnectivityManager connectivity = (ConnectivityManager) chat.getSystemService(Context.CONNECTIVITY_SERVICE);
        // The original active network is kept so it can be restored later.
        NetworkInfo wifi = connectivity.getActiveNetworkInfo();
        View bar = chat.findViewById(R.id.text_none_signal);
        assertEquals(View.GONE, bar.getVisibility());

        shadowOf(connectivity).setActiveNetworkInfo(null);
        chat.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        // The broadcast is delivered through the main looper, so the looper is idled before
        // checking the bar.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.VISIBLE, bar.getVisibility());

        shadowOf(connectivity).setActiveNetworkInfo(wifi);
        chat.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.GONE, bar.getVisibility());
    }
}
