/*
 * Holds the shared steps for the chat tests, built on the server test base. These include reaching
 * the Messages tab and finding or opening its rows, having peer sockets send texts the stub server
 * confirms, and reading the app's database and the server's recorded state. A peer's send blocks
 * until the peer receives the server's echo of a unique tag, so each message is confirmed before
 * the next step. Database rows are polled because the app writes them on the socket's thread.
 */
package com.velrefen.chat;

import android.app.Activity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;

import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.google.gson.JsonObject;
import com.velrefen.R;
import com.velrefen.ServerTestBase;
import com.velrefen.activity.GroupMessageActivity;
import com.velrefen.activity.MainActivity;
import com.velrefen.db.DBHelper;
import com.velrefen.model.db.DbMessage;
import com.velrefen.model.view.FragmentMessage;
import com.velrefen.stubserver.State;
import com.velrefen.util.record.AudioManager;
import com.velrefen.util.record.RecordButton;

import java.lang.reflect.Field;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.HashSet;
import java.util.Set;

import okhttp3.WebSocket;

/** Opens conversations from the Messages tab and lets peers talk to the app. */
public abstract class ChatTestBase extends ServerTestBase {

    protected static void openMessagesTab(MainActivity main) {
        ((BottomNavigationView) main.findViewById(R.id.navigation)).setSelectedItemId(R.id.navigation_message);
        // The condition is always true, so this call serves only for whatever waitUntil does
        // before it checks.
        waitUntil(() -> true);
    }

    /** The Messages-tab row with this title, a group's or a conversation's, or null. */
    protected static FragmentMessage row(MainActivity main, String title, boolean group) {
        ListView list = main.findViewById(R.id.fragment_message_list);
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            FragmentMessage row = (FragmentMessage) list.getAdapter().getItem(i);
            // A row belongs to a group when its groupId is not 0, so the flag tells a group apart
            // from a contact with the same name; the first match wins.
            if (title.equals(row.getUserName()) && (row.getGroupId() != 0) == group) {
                return row;
            }
        }
        return null;
    }

    /** The unread count of a Messages-tab row, -1 while there is none. */
    protected static int unread(MainActivity main, String title, boolean group) {
        FragmentMessage row = row(main, title, group);
        // Returning -1 instead of 0 keeps an absent row apart from a row with nothing unread.
        return row == null ? -1 : row.getNewCount();
    }

    /** The main screen that openGroup signed in to. */
    protected MainActivity main;

    /** Signs in as Alice and opens the group with this name from the Messages tab. */
    protected GroupMessageActivity openGroup(String name) {
        main = signIn("13800000001", "alice123");
        openMessagesTab(main);
        return openRow(main, name, GroupMessageActivity.class);
    }

    /** Taps the Messages-tab row with this title (a group's for the group screen), builds the screen it starts. */
    protected static <T extends Activity> T openRow(MainActivity main, String title, Class<T> screen) {
        ListView list = main.findViewById(R.id.fragment_message_list);
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            // The match is by identity with the row found by title, and a group row is asked for
            // only when the group screen is wanted; row is looked up again for each position.
            if (list.getAdapter().getItem(i) == row(main, title, screen == GroupMessageActivity.class)) {
                // The click goes to a view the adapter builds afresh, and next is given the main
                // screen and the expected class to obtain the opened screen.
                list.performItemClick(list.getAdapter().getView(i, null, list), i, i);
                T opened = next(main, screen);
                // the first tap on the new screen is not taken for a double tap
                pause();
                return opened;
            }
        }
        // Fails the test when no row has this title.
        throw new AssertionError("no row " + title);
    }

    /** The view a list shows at this position. */
    protected static View item(ListView list, int position) {
        // The adapter is given no view to reuse, so any position can be read, including one
        // scrolled out of sight.
        return list.getAdapter().getView(position, null, list);
    }

    /** Holds the record button long enough to record a short clip. */
    protected static void record(RecordButton record) throws Exception {
        record.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 1, 1, 0));
        // audioManager is private; its current file path is where the press records, so the bytes
        // are written there while the button is held.
        Field recorder = RecordButton.class.getDeclaredField("audioManager");
        recorder.setAccessible(true);
        Files.write(Paths.get(((AudioManager) recorder.get(record)).getCurrentFilePath()), new byte[]{'#', '!', 'A', 'M', 'R', '\n'});
        // the button times the press on the wall clock
        Thread.sleep(750);
        record.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 1, 1, 0));
    }

    /** A text message the peer sends to the app's user; returns once the server confirmed it. */
    protected void say(WebSocket peer, String from, String to, String text) throws InterruptedException {
        // msgType 2 with toId is a one-to-one text.
        confirmed(peer, 2, from, "toId", to, text);
    }

    /** A text message a member sends to a group; returns once the server confirmed it. */
    protected void sayInGroup(WebSocket peer, String from, String groupId, String text) throws InterruptedException {
        // msgType 5 with groupId is a group text.
        confirmed(peer, 5, from, "groupId", groupId, text);
    }

    private void confirmed(WebSocket peer, int msgType, String from, String key, String value, String text)
            throws InterruptedException {
        // The tag is 01 followed by nanoTime, so each call gets its own tag and the server's echo
        // of it identifies this message's confirmation.
        String tag = "01" + System.nanoTime();
        peer.send(frame("msgType", msgType, "contentType", 0, "fromId", from, key, value, "tag", tag,
                "content", "[{\"content\":\"" + text + "\"}]"));
        // Blocks until the peer receives a frame containing the tag.
        peerFrame(tag);
        // the next message gets a later server time
        Thread.sleep(2);
    }

    /** A frame built from key, value pairs. */
    protected static String frame(Object... keysAndValues) {
        JsonObject frame = new JsonObject();
        // Arguments are read two at a time as key and value; numbers become JSON numbers and every
        // other value is cast to String. For example, frame("msgType", 2, "fromId", "1002") gives
        // {"msgType":2,"fromId":"1002"}.
        for (int i = 0; i < keysAndValues.length; i += 2) {
            Object value = keysAndValues[i + 1];
            if (value instanceof Number) {
                frame.addProperty((String) keysAndValues[i], (Number) value);
            } else {
                frame.addProperty((String) keysAndValues[i], (String) value);
            }
        }
        return frame.toString();
    }

    /** The app's stored message with this column value. */
    protected static DbMessage stored(String column, Object value) {
        try {
            // findFirst gives null while no row matches, so callers inside waitUntil can poll; the
            // checked exception is rethrown unchecked for those lambdas.
            return DBHelper.getDbManager().selector(DbMessage.class).where(column, "=", value).findFirst();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * The status of the app's stored message with this column value, -1 while there is none: a
     * confirmation deletes the row and saves it again on the socket's thread.
     */
    protected static int status(String column, Object value) {
        DbMessage row = stored(column, value);
        // Returning -1 while the row is absent covers the moment between the delete and the save
        // described above.
        return row == null ? -1 : row.getStatus();
    }

    /** The id of the app's stored message with this content. */
    protected static long idOf(String content) {
        // Throws NullPointerException if no row has this content yet.
        return stored("content", content).getMsgId();
    }

    /** Who the server recorded as having read its message with this text. */
    protected Set<String> readBy(String text) {
        // The state is shared with the server's threads, so it is read under its lock and readBy
        // is copied into a new set; the first message whose content contains the text as a
        // substring supplies the answer.
        synchronized (server.state()) {
            for (State.Message message : server.state().messages) {
                if (message.content.contains(text)) {
                    return new HashSet<>(message.readBy);
                }
            }
        }
        throw new AssertionError("no message " + text);
    }

    /** How many read receipts the app sent that name the message with this id. */
    protected long receiptsSent(String msgId) {
        // Frames marked in are the ones the app sent to the server, and the id is matched as a
        // substring of the frame text.
        return server.state().frames.stream().filter(f -> "in".equals(f.direction)
                && f.text.contains("\"contentType\":11") && f.text.contains(msgId)).count();
    }

    /** The first frame the peer received that contains all the parts. */
    protected String peerFrame(String... parts) {
        // Waits until a match exists, then searches again to return it.
        waitUntil(() -> findPeerFrame(parts) != null);
        return findPeerFrame(parts);
    }

    private String findPeerFrame(String... parts) {
        // Returns the earliest received frame that contains every part; when no parts are given,
        // it returns the first frame.
        for (String frame : peerFrames) {
            boolean all = true;
            for (String part : parts) {
                all &= frame.contains(part);
            }
            if (all) {
                return frame;
            }
        }
        return null;
    }
}
