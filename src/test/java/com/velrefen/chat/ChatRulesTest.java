/*
 * Drives the app against the stub server and checks rules that sit beneath the one-to-one chat
 * screens. It covers how position and alarm frames become stored rows, that local ids never
 * repeat, and how a receipt marks a row read while no chat is open. It also checks what a chat
 * shows and receipts when it comes back, and that it refuses to open without the user's id. Each
 * test signs in through the shared base, connects peers as other users and then waits on database
 * rows or server frames, because frames are handled on the socket's thread.
 */
package com.velrefen.chat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.velrefen.R;
import com.velrefen.activity.MainActivity;
import com.velrefen.activity.MessageActivity;
import com.velrefen.db.DBHelper;
import com.velrefen.model.User;
import com.velrefen.model.db.DbGroupMessage;
import com.velrefen.model.websocket.message.UpLoadVoiceReport;
import com.velrefen.util.GenerateByteUtil;
import com.velrefen.util.IdWorker;

import java.util.HashSet;
import java.util.Set;

import okhttp3.WebSocket;
import okio.ByteString;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

/** The rules the one-to-one chat rests on: event content formats, receipts, catching up on return. */
@RunWith(RobolectricTestRunner.class)
public class ChatRulesTest extends ChatTestBase {

    /**
     * One position inside a JSON array; the tests build variants of it by replacing the remark and
     * the time, so both substrings must stay unique in it.
     */
    private static final String POSITION = "[{\"lon\":\"73470000\",\"lat\":\"18510000\",\"speed\":\"12.5\",\"course\":\"135\","
            + "\"remark\":\"Noon\",\"time\":\"1700000000\",\"type\":\"1\"}]";
    /**
     * One alarm in the same array form; its type field comes first here and also leads the stored
     * content.
     */
    private static final String ALARM = "[{\"type\":\"2\",\"lon\":\"73470000\",\"lat\":\"18510000\",\"remark\":\"Fire\",\"time\":\"1700000000\"}]";

    @Test
    public void positionsAndAlarmsAreStoredAsTildeJoinedFieldsInTheirOrder() throws Exception {
        signIn("13800000001", "alice123");
        WebSocket ship = connectPeer("2001");
        // msgType 3 frames go to user 1001 by toId and msgType 6 frames go to group 77;
        // contentType 8 is a position and 9 is an alarm.
        ship.send(frame("msgType", 3, "contentType", 8, "fromId", "2001", "toId", "1001", "content", POSITION));
        ship.send(frame("msgType", 3, "contentType", 9, "fromId", "2001", "toId", "1001", "content", ALARM));
        // This group position has a blank remark and a time that is not a number, so both fields
        // are expected empty in the stored row.
        ship.send(frame("msgType", 6, "contentType", 8, "fromId", "2001", "groupId", "77", "content",
                POSITION.replace("Noon", "").replace("1700000000", "soon")));
        ship.send(frame("msgType", 6, "contentType", 9, "fromId", "2001", "groupId", "77", "content", ALARM));
        // Next come a position with remark Late and an empty time, then an alarm whose time 1.5 is
        // not a whole number; both times must be stored empty.
        ship.send(frame("msgType", 3, "contentType", 8, "fromId", "2001", "toId", "1001", "content",
                POSITION.replace("Noon", "Late").replace("1700000000", "")));
        ship.send(frame("msgType", 3, "contentType", 9, "fromId", "2001", "toId", "1001", "content",
                ALARM.replace("Fire", "Flood").replace("1700000000", "1.5")));
        // Frames are handled off the test thread, so the test waits for the two rows sent last,
        // matched by their exact contents, before it reads anything.
        waitUntil(() -> stored("type", 9) != null && group(9) != null && !group(8).getContent().contains("Noon position")
                && stored("content", "73470000~18510000~12.5~135~Late~~1") != null
                && stored("content", "2~73470000~18510000~Flood~") != null);

        // stored returns the first matching row, here the Noon position; its fields are joined by
        // tildes in the order lon, lat, speed, course, remark, time, type.
        assertEquals("73470000~18510000~12.5~135~Noon~1700000000~1", stored("type", 8).getContent());
        // The frame sends no MMSI, yet the row still gets one for sender 2001.
        assertEquals("412000001", stored("type", 8).getMmsi());
        assertEquals("2~73470000~18510000~Fire~1700000000", stored("type", 9).getContent());
        // a time that is no whole number stays empty (above, one to one), and in a group a blank remark too
        assertEquals("73470000~18510000~12.5~135~~~1", group(8).getContent());
        // group sorts by send_time descending, so this is the newest group alarm, and it has the
        // same form as the one-to-one alarm.
        assertEquals("2~73470000~18510000~Fire~1700000000", group(9).getContent());
    }

    @Test
    public void localIdsTakenInTheSameMillisecondDiffer() {
        // A tight loop takes the ids within a few milliseconds, so a set of 100 proves that no two
        // ids repeated.
        Set<Long> ids = new HashSet<>();
        for (int i = 0; i < 100; i++) {
            ids.add(IdWorker.getId());
        }
        assertEquals(100, ids.size());
    }

    /** The newest group row of this type. */
    private static DbGroupMessage group(int type) {
        try {
            // orderBy with true sorts descending, and findFirst gives null while no group row of
            // this type exists, which lets waitUntil poll it; the checked exception is rethrown
            // unchecked so that lambdas can call this.
            return DBHelper.getDbManager().selector(DbGroupMessage.class).where("type", "=", type)
                    .orderBy("send_time", true).findFirst();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /** The chat with Bob, built with the extras the Messages tab gives it. */
    private static ActivityController<MessageActivity> chatWithBob(MainActivity main) throws Exception {
        // user_info carries contact row 1002 read from the app's database, which the sign-in must
        // already have stored; user_id carries the signed-in user 1001.
        Intent intent = new Intent(main, MessageActivity.class)
                .putExtra("user_info", DBHelper.getDbManager().selector(User.class).where("user_id", "=", "1002").findFirst())
                .putExtra("user_id", "1001");
        // setup takes the screen through create, start and resume, as a normal launch would.
        return Robolectric.buildActivity(MessageActivity.class, intent).setup();
    }

    private static View last(MessageActivity chat) {
        ListView list = chat.findViewById(R.id.activity_message_list);
        // item builds the view for the last adapter position, which holds the newest message.
        return item(list, list.getAdapter().getCount() - 1);
    }

    @Test
    public void receiptMarksTheSendersRowReadWhileTheChatIsClosed() throws Exception {
        MainActivity main = signIn("13800000001", "alice123");
        WebSocket bob = connectPeer("1002");
        ActivityController<MessageActivity> controller = chatWithBob(main);
        ((EditText) controller.get().findViewById(R.id.bar_edit_text)).setText("Call me");
        controller.get().findViewById(R.id.bar_edit_send).performClick();
        // Status 1 means the server confirmed the text.
        waitUntil(() -> status("content", "Call me") == 1);
        // The chat is destroyed before the receipt is sent, so only code outside the screen can
        // mark the row read.
        controller.pause().stop().destroy();
        long id = idOf("Call me");
        assertFalse(stored("msg_id", id).isRead());

        // A msgType 2 frame with contentType 11 is a read receipt, and its content names the id of
        // the sent message.
        bob.send(frame("msgType", 2, "contentType", 11, "fromId", "1002", "tag", "02r",
                "content", "[{\"msgId\":\"" + id + "\"}]"));
        waitUntil(() -> stored("msg_id", id).isRead());
        // The receipt sets both the read flag and the updateRead flag.
        assertTrue(stored("msg_id", id).isUpdateRead());
        // A chat opened again builds its status label from the stored row.
        MessageActivity again = chatWithBob(main).get();
        assertEquals(again.getString(R.string.text_read),
                ((TextView) last(again).findViewById(R.id.item_message_self_status)).getText().toString());
    }

    @Test
    public void returningToTheChatAppendsWhatArrivedMeanwhileOnceAndReadsIt() throws Exception {
        MainActivity main = signIn("13800000001", "alice123");
        WebSocket bob = connectPeer("1002");
        say(bob, "1002", "1001", "First");
        waitUntil(() -> stored("content", "First") != null);
        ActivityController<MessageActivity> controller = chatWithBob(main);
        ListView list = controller.get().findViewById(R.id.activity_message_list);
        // Only First exists so far, so the list holds 1 row.
        assertEquals(1, list.getAdapter().getCount());

        // The chat is stopped but not destroyed, so it keeps its list while Second, a voice and
        // Third arrive.
        controller.pause().stop();
        say(bob, "1002", "1001", "Second");
        // The voice report is serialized to bytes and sent as a binary frame, not as JSON text.
        bob.send(ByteString.of(GenerateByteUtil.getBytes(new UpLoadVoiceReport("1002", "1001", "", "01v", "away.amr", "3",
                new byte[]{'#', '!', 'A', 'M', 'R', '\n'}))));
        // Waiting for the voice row before sending Third keeps the arrival order Second, voice,
        // Third.
        waitUntil(() -> stored("type", 3) != null);
        say(bob, "1002", "1001", "Third");
        waitUntil(() -> stored("content", "Third") != null);
        // On return the chat appends the three new rows exactly once: 1 + 3 = 4, with Third last.
        controller.restart().resume();
        assertEquals(4, list.getAdapter().getCount());
        assertEquals("Third", ((TextView) last(controller.get()).findViewById(R.id.item_message_other_content)).getText().toString());
        // Texts that arrived while the chat was away are marked read on return.
        assertTrue(stored("content", "Second").isRead());
        String third = String.valueOf(idOf("Third"));
        // Blocks until a receipt naming Third reaches the peer.
        peerFrame("\"contentType\":11", third);
        // one receipt for the texts, and none for the voice until it is played
        assertEquals(1, receiptsSent(third));
        assertTrue(readBy("away.amr").isEmpty());
    }

    @Test
    public void chatOpenedWithoutTheUsersIdShowsTheToastAndCloses() throws Exception {
        // The intent carries the contact but no user_id extra.
        User bob = new User();
        bob.setUserId("1002");
        MessageActivity chat = Robolectric.buildActivity(MessageActivity.class,
                new Intent().putExtra("user_info", bob)).setup().get();
        assertEquals(chat.getString(R.string.toast_message_user_error), ShadowToast.getTextOfLatestToast());
        assertTrue(chat.isFinishing());
    }
}
