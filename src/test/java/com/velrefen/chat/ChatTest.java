/*
 * Exercises the one-to-one chat screen end to end against the stub server. It covers opening a
 * conversation from the Messages tab and paging older messages, keeping another conversation's
 * messages out, sending text and voice, live arrival with receipts both ways, playing a voice,
 * resending a failed message and copying on long press. Most tests start from openChatWithBob,
 * which signs in as 1001, has peer 1002 send one message, opens that row and keeps the peer's
 * socket in a field for later steps. Results are read from the list adapter, the app's database
 * and the frames that peers and the server saw.
 */
package com.velrefen.chat;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.ClipboardManager;
import android.content.Context;
import android.media.MediaPlayer;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.velrefen.R;
import com.velrefen.activity.MainActivity;
import com.velrefen.activity.MessageActivity;
import com.velrefen.model.db.DbMessage;
import com.velrefen.model.websocket.message.UpLoadVoiceReport;
import com.velrefen.stubserver.State;
import com.velrefen.util.GenerateByteUtil;
import com.velrefen.util.record.AudioManager;
import com.velrefen.util.record.RecordButton;
import com.velrefen.websocket.WebSocketClient;

import java.lang.reflect.Field;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import okhttp3.WebSocket;
import okio.ByteString;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

/** F1-F7: one-to-one chat with a contact. */
@RunWith(RobolectricTestRunner.class)
public class ChatTest extends ChatTestBase {

    /**
     * Reads the text of a TextView inside a view built by item, so that view must contain this id.
     */
    private static String text(View item, int id) {
        return ((TextView) item.findViewById(id)).getText().toString();
    }

    @Test
    public void conversationOpensFromMessagesTabAndPagesInThirtyAtATime() throws Exception {
        MainActivity main = signIn("13800000001", "alice123");
        openMessagesTab(main);
        WebSocket bob = connectPeer("1002");
        // 31 messages is one more than a page; each say waits for the server's confirmation, so
        // their server times rise in order.
        for (int i = 1; i <= 31; i++) {
            say(bob, "1002", "1001", "note " + i);
        }
        waitUntil(() -> unread(main, "Bob Li", false) == 31);

        MessageActivity chat = openRow(main, "Bob Li", MessageActivity.class);
        assertTrue(((TextView) chat.findViewById(R.id.activity_title)).getText().toString().startsWith("Bob Li"));
        ListView list = chat.findViewById(R.id.activity_message_list);
        // The first page holds the newest 30, note 2 to note 31, with the oldest at the top.
        assertEquals(30, list.getAdapter().getCount());
        assertEquals("note 2", text(item(list, 0), R.id.item_message_other_content));
        assertEquals("note 31", text(item(list, 29), R.id.item_message_other_content));
        // a message that arrives meanwhile does not bring a shown one back with the older page
        say(bob, "1002", "1001", "note 32");
        // The list now shows 31 of the 32 stored rows, so only note 1 is older than every shown
        // row.
        waitUntil(() -> list.getAdapter().getCount() == 31);

        // The test scrolls to the top, waits for it, and then hands the list's scroll listener an
        // idle state itself; the older page loads on that event.
        list.setSelection(0);
        waitUntil(() -> list.getFirstVisiblePosition() == 0);
        shadowOf(list).getOnScrollListener().onScrollStateChanged(list, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
        // 32 rows with note 1 first and note 2 appearing once show that the older page added only
        // the row not yet shown.
        assertEquals(32, list.getAdapter().getCount());
        assertEquals("note 1", text(item(list, 0), R.id.item_message_other_content));
        assertEquals("note 2", text(item(list, 1), R.id.item_message_other_content));
    }

    /**
     * Set by openChatWithBob; tests use it afterwards to speak as 1002.
     */
    private WebSocket bob;

    /** Alice opens the conversation Bob started. */
    private MessageActivity openChatWithBob() throws Exception {
        MainActivity main = signIn("13800000001", "alice123");
        openMessagesTab(main);
        bob = connectPeer("1002");
        // The row exists only once 1002 has written, and an unread count of 1 shows that the
        // message arrived.
        say(bob, "1002", "1001", "Hello Alice");
        waitUntil(() -> unread(main, "Bob Li", false) == 1);
        return openRow(main, "Bob Li", MessageActivity.class);
    }

    @Test
    public void messageOfAnotherConversationIsStoredUnreadAndNeitherShownNorReceipted() throws Exception {
        MessageActivity chat = openChatWithBob();
        ListView list = chat.findViewById(R.id.activity_message_list);
        int shown = list.getAdapter().getCount();
        // A second peer, 2001, writes to the same user while the chat with 1002 is open.
        WebSocket wang = connectPeer("2001");
        say(wang, "2001", "1001", "Ocean Star here");
        say(bob, "1002", "1001", "Still there?");
        // the open chat reads Bob's message after Wang's arrived
        waitUntil(() -> readBy("Still there?").contains("1001"));
        // Only the message from 1002 joined the list.
        assertEquals(shown + 1, list.getAdapter().getCount());
        DbMessage other = stored("content", "Ocean Star here");
        assertEquals("2001", other.getFrom());
        // The other conversation's message stays unread, and readBy shows that no receipt for it
        // reached the server.
        assertFalse(other.isRead());
        assertTrue(readBy("Ocean Star here").isEmpty());
    }

    private static View last(MessageActivity chat) {
        ListView list = chat.findViewById(R.id.activity_message_list);
        return item(list, list.getAdapter().getCount() - 1);
    }

    @Test
    public void textIsSentToTheContactAndConfirmedAndEmptyTextIsRefused() throws Exception {
        MessageActivity chat = openChatWithBob();

        // Tapping send with an empty field is refused with a toast, and nothing is sent.
        chat.findViewById(R.id.bar_edit_send).performClick();
        assertEquals(chat.getString(R.string.communication_send_none_input), ShadowToast.getTextOfLatestToast());

        // Pausing before the second tap on send keeps it from being taken for a double tap, as in
        // openRow.
        pause();
        EditText input = chat.findViewById(R.id.bar_edit_text);
        input.setText("Hi Bob");
        chat.findViewById(R.id.bar_edit_send).performClick();
        // The field clears at once, before the server confirms.
        assertEquals("", input.getText().toString());
        assertTrue(peerFrame("Hi Bob").contains("\"fromId\":\"1001\""));
        waitUntil(() -> status("content", "Hi Bob") == 1);
        assertEquals("Hi Bob", text(last(chat), R.id.item_message_self_content));
        // The status is 1 after confirmation, but the label still reads unread until a receipt
        // comes back.
        assertEquals(chat.getString(R.string.text_unread), text(last(chat), R.id.item_message_self_status));
    }

    @Test
    public void heldRecordButtonSendsTheVoiceAndAShortPressSendsNothing() throws Exception {
        MessageActivity chat = openChatWithBob();
        // The permission is granted first; the type button then swaps the text field for the
        // record button.
        shadowOf(chat.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO);
        chat.findViewById(R.id.bar_edit_type).performClick();
        RecordButton record = chat.findViewById(R.id.bar_edit_voice);
        assertEquals(View.VISIBLE, record.getVisibility());
        int shown = chat.<ListView>findViewById(R.id.activity_message_list).getAdapter().getCount();

        // A down followed at once by an up is too short to send: the recorder dialog says so and
        // the list keeps its count.
        touch(record, MotionEvent.ACTION_DOWN);
        touch(record, MotionEvent.ACTION_UP);
        TextView label = ShadowDialog.getLatestDialog().findViewById(R.id.id_recorder_dialog_label);
        assertEquals(chat.getString(R.string.communication_send_voice_short), label.getText().toString());
        assertEquals(shown, chat.<ListView>findViewById(R.id.activity_message_list).getAdapter().getCount());

        touch(record, MotionEvent.ACTION_DOWN);
        // These bytes are written into the recorder's current file during the press, and the
        // upload must carry them unchanged.
        byte[] voice = {'#', '!', 'A', 'M', 'R', '\n', 1, 2, 3};
        // audioManager is private, so it is read by reflection.
        Object recorder = field(record, "audioManager");
        Files.write(Paths.get(((AudioManager) recorder).getCurrentFilePath()), voice);
        // the button times the press on the wall clock
        Thread.sleep(750);
        touch(record, MotionEvent.ACTION_UP);
        String received = peerFrame("\"contentType\":3", "\"fromId\":\"1001\"");
        // The content is a JSON string inside the JSON frame, so its quotes arrive escaped; the
        // pattern matches the escaped url key and captures everything up to the next backslash,
        // which begins the closing escaped quote.
        String url = received.replaceAll(".*\"url\\\\\":\\\\\"([^\\\\]*)\\\\\".*", "$1");
        // Fetching that url from the server proves the upload kept exactly the recorded bytes.
        try (Response file = new OkHttpClient().newCall(new Request.Builder().url(url).build()).execute()) {
            assertArrayEquals(voice, file.body().bytes());
        }
        waitUntil(() -> status("type", 3) == 1);
        assertEquals(shown + 1, chat.<ListView>findViewById(R.id.activity_message_list).getAdapter().getCount());

        // recorded without a connection, the voice is stored as failed
        server.close();
        // Waiting until the client sees the closed connection ensures the next recording is made
        // while offline.
        waitUntil(() -> !WebSocketClient.getInstance().isConnect());
        touch(record, MotionEvent.ACTION_DOWN);
        Files.write(Paths.get(((AudioManager) recorder).getCurrentFilePath()), voice);
        Thread.sleep(750);
        touch(record, MotionEvent.ACTION_UP);
        // Status 5 marks a failed row, and the row stored here is of type 3, a voice.
        assertEquals(3, stored("status", 5).getType());
    }

    private static void touch(View view, int action) {
        // The arguments are downTime, eventTime, action, x, y and metaState; the zero times do not
        // matter because the button times the press on the wall clock.
        view.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, 1, 1, 0));
    }

    private static Object field(Object owner, String name) throws Exception {
        // getDeclaredField looks only at the runtime class itself, so the field must be declared
        // there and not inherited.
        Field field = owner.getClass().getDeclaredField(name);
        field.setAccessible(true);
        return field.get(owner);
    }

    @Test
    public void messagesArriveLiveAreMarkedReadAndReceiptsGoBothWays() throws Exception {
        MessageActivity chat = openChatWithBob();
        // opening the conversation read Bob's first message
        peerFrame("\"contentType\":11", "\"fromId\":\"1001\"", String.valueOf(idOf("Hello Alice")));

        // A live message is shown, stored as read and receipted without leaving the chat.
        say(bob, "1002", "1001", "Are you there?");
        waitUntil(() -> "Are you there?".equals(text(last(chat), R.id.item_message_other_content)));
        long id = idOf("Are you there?");
        assertTrue(stored("msg_id", id).isRead());
        peerFrame("\"contentType\":11", String.valueOf(id));

        EditText input = chat.findViewById(R.id.bar_edit_text);
        input.setText("Yes");
        chat.findViewById(R.id.bar_edit_send).performClick();
        waitUntil(() -> status("content", "Yes") == 1);
        // 1002 answers with a receipt for Yes, and the open chat's label switches to read without
        // the chat being reopened.
        bob.send(frame("msgType", 2, "contentType", 11, "fromId", "1002", "tag", "02bob",
                "content", "[{\"msgId\":\"" + idOf("Yes") + "\"}]"));
        waitUntil(() -> chat.getString(R.string.text_read).equals(text(last(chat), R.id.item_message_self_status)));
    }

    @Test
    public void tappingAVoiceMessagePlaysItsUrlAndSendsItsReceipt() throws Exception {
        MessageActivity chat = openChatWithBob();
        List<MediaPlayer> players = new ArrayList<>();
        // The listener collects every MediaPlayer the app creates, so the test can inspect the one
        // that plays.
        ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(player));
        bob.send(ByteString.of(GenerateByteUtil.getBytes(new UpLoadVoiceReport("1002", "1001", "", "01voice", "bob.amr", "3",
                new byte[]{'#', '!', 'A', 'M', 'R', '\n'}))));
        // voice_type becomes visible on the new voice item and marks the voice as unplayed.
        waitUntil(() -> last(chat).findViewById(R.id.voice_type).getVisibility() == View.VISIBLE);
        // The expected url is the server's voice path followed by the file name from the report.
        String url = server.url() + "/voice/bob.amr";
        // Robolectric's player needs media info for a data source before it can prepare it; here
        // the voice is 1000 ms long with no preparation delay.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(url), new ShadowMediaPlayer.MediaInfo(1000, 0));

        View voice = last(chat);
        voice.findViewById(R.id.other_voice_play).performClick();
        // Idling the main looper lets the asynchronous prepare finish and playback start.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        assertEquals(DataSource.toDataSource(url), shadowOf(players.get(0)).getDataSource());
        assertTrue(players.get(0).isPlaying());
        assertEquals(View.GONE, voice.findViewById(R.id.voice_type).getVisibility());
        // Playing the voice sends its receipt, which is found by the voice row's id.
        peerFrame("\"contentType\":11", String.valueOf(stored("type", 3).getMsgId()));
    }

    @Test
    public void failedMessageIsSentAgainAfterConfirming() throws Exception {
        MessageActivity chat = openChatWithBob();
        State.User bobUser;
        // The server state is shared with the server's threads, so it is changed under its lock;
        // with user 1002 removed, the server rejects the send.
        synchronized (server.state()) {
            bobUser = server.state().user("1002");
            server.state().users.remove(bobUser);
        }
        EditText input = chat.findViewById(R.id.bar_edit_text);
        input.setText("Lost words");
        chat.findViewById(R.id.bar_edit_send).performClick();
        waitUntil(() -> server.state().frames.stream().anyMatch(f -> "rejected".equals(f.direction)));
        // Six seconds of main-looper time pass, after which the row must be marked failed with
        // status 5.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(6));
        assertEquals(5, status("content", "Lost words"));
        View failed = last(chat).findViewById(R.id.item_message_self_send_fail);
        assertEquals(View.VISIBLE, failed.getVisibility());

        // 1002 is restored before the retry so that the server accepts it.
        synchronized (server.state()) {
            server.state().users.add(bobUser);
        }
        // Tapping the fail icon opens a confirmation dialog, and only its send button resends the
        // message.
        failed.performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.message_resend_send).performClick();
        peerFrame("Lost words");
        waitUntil(() -> status("content", "Lost words") == 1);
    }

    @Test
    public void longPressCopiesTheMessageText() throws Exception {
        MessageActivity chat = openChatWithBob();
        // A long press on the peer's bubble copies its text to the clipboard and confirms with a
        // toast.
        last(chat).findViewById(R.id.item_message_other_content).performLongClick();
        ClipboardManager clipboard = (ClipboardManager) chat.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("Hello Alice", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
        assertEquals(chat.getString(R.string.toast_copy_success), ShadowToast.getTextOfLatestToast());
    }
}
