/*
 * Drives group chat end to end through a signed-in client, the stub server in server and the peer
 * sockets from connectPeer. Results are checked in the open GroupMessageActivity, in the local
 * DbGroupMessage table and in what the server recorded. The static helpers text, last, groupRow
 * and groupStatus are also used by GroupScreensTest. They mostly serve as waitUntil conditions,
 * which is why lookups give null or -1 while a row is not there yet instead of failing. Each test
 * first sends through the UI or a peer socket, then waits for the stored or shown effect, and only
 * then asserts.
 */
package com.velrefen.chat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.velrefen.R;
import com.velrefen.activity.GroupATListActivity;
import com.velrefen.activity.GroupMessageActivity;
import com.velrefen.db.DBHelper;
import com.velrefen.model.db.DbGroupMessage;
import com.velrefen.model.websocket.message.UpLoadVoiceReport;
import com.velrefen.stubserver.State;
import com.velrefen.util.GenerateByteUtil;
import com.velrefen.util.record.RecordButton;
import com.velrefen.websocket.WebSocketClient;

import okhttp3.WebSocket;
import okio.ByteString;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

/** G1-G5: group chat per ship. */
@RunWith(RobolectricTestRunner.class)
public class GroupChatTest extends ChatTestBase {

    /** The view's text, or null while the row has no such view (a wait may see another row last). */
    static String text(View item, int id) {
        TextView view = item.findViewById(id);
        return view == null ? null : view.getText().toString();
    }

    static View last(GroupMessageActivity group) {
        // The newest message is at the adapter's last position, count - 1; on an empty adapter
        // this asks for position -1.
        ListView list = group.findViewById(R.id.activity_message_list);
        return item(list, list.getAdapter().getCount() - 1);
    }

    static DbGroupMessage groupRow(String content) {
        try {
            // findFirst gives null when no stored row has this content, and waitUntil conditions
            // rely on that. Checked exceptions from the database layer are rethrown unchecked, so
            // lambdas can call this without a throws clause.
            return DBHelper.getDbManager().selector(DbGroupMessage.class).where("content", "=", content).findFirst();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /** The status of the stored group message with this column value, -1 while there is none. */
    static int groupStatus(String column, Object value) {
        try {
            // column and value go straight into the where clause, so callers can match by
            // "content" with a String or by "type" with an int, as groupStatus("type", 3) does.
            DbGroupMessage row = DBHelper.getDbManager().selector(DbGroupMessage.class).where(column, "=", value).findFirst();
            return row == null ? -1 : row.getStatus();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /** The message the server stored last. */
    private State.Message lastStored() {
        // Locking the shared state keeps the size read and the get together, so an append cannot
        // fall between them; on an empty list the index is -1 and get throws.
        synchronized (server.state()) {
            return server.state().messages.get(server.state().messages.size() - 1);
        }
    }

    @Test
    public void messageToAnotherGroupIsStoredUnreadAndNeitherShownNorReceipted() throws Exception {
        GroupMessageActivity group = openGroup("Ocean Star");
        ListView list = group.findViewById(R.id.activity_message_list);
        // This is the row count before any peer speaks; the group-78 message must leave it
        // unchanged.
        int shown = list.getAdapter().getCount();
        WebSocket zhao = connectPeer("2002");
        WebSocket wang = connectPeer("2001");
        sayInGroup(zhao, "2002", "78", "Pearl: pilot delayed 2 h");
        sayInGroup(wang, "2001", "77", "Star: all fast");
        // The two messages come from different sockets, so the test waits until the server records
        // 1001 as a reader of the open group's message before checking either one.
        waitUntil(() -> readBy("Star: all fast").contains("1001"));
        // Exactly one new row: the group-77 text is shown and the group-78 text is not.
        assertEquals(shown + 1, list.getAdapter().getCount());
        // The other group's message is stored but left unread, and no reader was recorded for it.
        assertFalse(groupRow("Pearl: pilot delayed 2 h").isRead());
        assertTrue(readBy("Pearl: pilot delayed 2 h").isEmpty());
    }

    @Test
    public void groupOpensFromMessagesTabPagesThirtyAtATimeAndReadsWhatArrived() throws Exception {
        main = signIn("13800000001", "alice123");
        openMessagesTab(main);
        WebSocket wang = connectPeer("2001");
        for (int i = 1; i <= 31; i++) {
            sayInGroup(wang, "2001", "77", "g " + i);
        }
        // The 31 sent texts plus two unread rows already in the group give 33 for Ocean Star.
        waitUntil(() -> unread(main, "Ocean Star", true) == 33);

        GroupMessageActivity group = openRow(main, "Ocean Star", GroupMessageActivity.class);
        assertEquals("Ocean Star", text(group.getWindow().getDecorView(), R.id.activity_title));
        ListView list = group.findViewById(R.id.activity_message_list);
        // Opening shows one page of 30, the newest ones. With 31 new texts, g 1 falls outside, so
        // the page runs from g 2 at position 0 to g 31 at position 29.
        assertEquals(30, list.getAdapter().getCount());
        assertEquals("g 2", text(item(list, 0), R.id.group_item_message_other_content));
        assertEquals("g 31", text(item(list, 29), R.id.group_item_message_other_content));
        // After opening, no row stays unread, including g 1, which is not shown.
        assertEquals(0, DBHelper.getDbManager().selector(DbGroupMessage.class).where("is_read", "=", false).count());
        String id = String.valueOf(groupRow("g 31").getMsgId());
        // The frame must carry g 31's id. The server's first 000066 request must name that id, and
        // its first 000067 request must name group 77.
        peerFrame("\"msgType\":5", "\"contentType\":11", "\"fromId\":\"1001\"", id);
        assertTrue(server.requests("000066").get(0).fields().get(1).contains(id));
        assertEquals("77", server.requests("000067").get(0).fields().get(1));
        // a message that arrives meanwhile does not bring a shown one back with the older page
        sayInGroup(wang, "2001", "77", "g 32");
        // g 32 is appended live, giving 31 rows before the older page loads.
        waitUntil(() -> list.getAdapter().getCount() == 31);

        list.setSelection(0);
        waitUntil(() -> list.getFirstVisiblePosition() == 0);
        // setSelection does not call the scroll listener, so the idle state is delivered by hand,
        // and that is what brings in the older page.
        shadowOf(list).getOnScrollListener().onScrollStateChanged(list, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
        // 34 is the 31 rows shown plus three older ones, the first of them the oldest stored text,
        // with no shown row such as g 2 repeated.
        assertEquals(34, list.getAdapter().getCount());
        assertEquals("Pilot on board at 14:00.", text(item(list, 0), R.id.group_item_message_other_content));
    }

    @Test
    public void groupTextWithAMentionChosenFromTheMemberListReachesTheMembers() throws Exception {
        GroupMessageActivity group = openGroup("Ocean Star");
        connectPeer("1002");
        connectPeer("2001");
        // With the input empty, send only shows the empty-input toast.
        group.findViewById(R.id.bar_edit_send).performClick();
        assertEquals(group.getString(R.string.communication_send_none_input), ShadowToast.getTextOfLatestToast());

        EditText input = group.findViewById(R.id.bar_edit_text);
        input.getText().insert(0, "@");
        // Inserting "@" is what starts GroupATListActivity, which next takes from the group.
        GroupATListActivity at = next(group, GroupATListActivity.class);
        ListView members = at.findViewById(R.id.group_contacts_list);
        // The picker offers three members, one fewer than the four the group's member screen
        // counts.
        assertEquals(3, members.getAdapter().getCount());
        for (int i = 0; i < members.getAdapter().getCount(); i++) {
            View row = item(members, i);
            if (text(row, R.id.item_group_contacts_name).startsWith("Bob Li")) {
                members.performItemClick(row, i, i);
            }
        }
        at.findViewById(R.id.group_contacts_list_confirm).performClick();
        // Robolectric does not deliver the picker's result by itself, so it is handed back; the
        // group then writes "@Bob Li " into the input.
        shadowOf(group).receiveResult(at.getIntent(), shadowOf(at).getResultCode(), shadowOf(at).getResultIntent());
        assertEquals("@Bob Li ", input.getText().toString());

        pause();
        input.append("please check the draft");
        group.findViewById(R.id.bar_edit_send).performClick();
        String toBob = peerFrame("please check the draft", "\"toId\":\"1002\"");
        // Only Bob's copy is flagged as a mention; 2001 gets the same text with isAt 0.
        assertTrue(toBob.contains("\"isAt\":1"));
        assertTrue(peerFrame("please check the draft", "\"toId\":\"2001\"").contains("\"isAt\":0"));
        // The stored content keeps the mention text, so the row is matched by the full "@Bob Li
        // please check the draft".
        waitUntil(() -> groupStatus("content", "@Bob Li please check the draft") == 1);
    }

    @Test
    public void satelliteBoxMentionsTheCaptainAndFlagsTheMessageUnlessTheShipHasNoTerminal() throws Exception {
        GroupMessageActivity group = openGroup("Ocean Star");
        CheckBox sat = group.findViewById(R.id.bar_edit_check_sat);
        // Ocean Star's box is enabled, and ticking it fills the input with "@Wang Hai ".
        assertTrue(sat.isEnabled());
        sat.performClick();
        EditText input = group.findViewById(R.id.bar_edit_text);
        assertEquals("@Wang Hai ", input.getText().toString());
        input.append("report noon position");
        group.findViewById(R.id.bar_edit_send).performClick();
        waitUntil(() -> groupStatus("content", "@Wang Hai report noon position") == 1);
        // The server stores 2001 both in the sat JSON and among the mentioned ids, and the box is
        // unticked after the send.
        assertEquals("[{\"u_id\":\"2001\"}]", lastStored().satId);
        assertTrue(lastStored().atUserIds.contains("2001"));
        assertFalse(sat.isChecked());

        group.finish();
        GroupMessageActivity pearl = openRow(main, "Sea Pearl", GroupMessageActivity.class);
        // Sea Pearl's box stays disabled, which is the no-terminal case in the test's name.
        assertFalse(pearl.<CheckBox>findViewById(R.id.bar_edit_check_sat).isEnabled());
    }

    @Test
    public void heldRecordButtonSendsAGroupVoiceMessage() throws Exception {
        GroupMessageActivity group = openGroup("Ocean Star");
        connectPeer("1002");
        // Recording needs RECORD_AUDIO granted on the application's shadow; bar_edit_type is
        // clicked before the record button is used.
        shadowOf(group.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO);
        group.findViewById(R.id.bar_edit_type).performClick();
        RecordButton record = group.findViewById(R.id.bar_edit_voice);
        record(record);

        // The frame must carry group 77 and sender 1001. After it, the stored type-3 row reaches
        // status 1 and the last row shows the self voice view.
        peerFrame("\"contentType\":3", "\"groupId\":\"77\"", "\"fromId\":\"1001\"");
        waitUntil(() -> groupStatus("type", 3) == 1);
        assertEquals(View.VISIBLE, last(group).findViewById(R.id.group_item_message_self_voice).getVisibility());

        // recorded without a connection, the voice is stored as failed
        server.close();
        // Recording only after the client reports it is disconnected makes the second voice go out
        // with no connection.
        waitUntil(() -> !WebSocketClient.getInstance().isConnect());
        record(record);
        // The failed row is found by status 5; if none was stored, findFirst gives null and this
        // line throws.
        assertEquals(3, DBHelper.getDbManager().selector(DbGroupMessage.class).where("status", "=", 5).findFirst().getType());
    }

    @Test
    public void returningToTheGroupReadsWhatArrivedInOneReceiptAndLeavesTheVoiceUnplayed() throws Exception {
        signIn("13800000001", "alice123");
        WebSocket wang = connectPeer("2001");
        ActivityController<GroupMessageActivity> controller = Robolectric.buildActivity(GroupMessageActivity.class,
                new Intent().putExtra("group_contacts_id", 77L)).setup();
        controller.pause().stop();
        sayInGroup(wang, "2001", "77", "Away one");
        // The voice goes up as a binary frame built by GenerateByteUtil instead of through
        // sayInGroup.
        wang.send(ByteString.of(GenerateByteUtil.getBytes(new UpLoadVoiceReport("2001", "", "77", "01gv", "gv.amr", "3",
                new byte[]{'#', '!', 'A', 'M', 'R', '\n'}))));
        // Waiting for the voice row before sending Away two fixes the arrival order as text,
        // voice, text.
        waitUntil(() -> groupStatus("type", 3) != -1);
        sayInGroup(wang, "2001", "77", "Away two");
        waitUntil(() -> groupRow("Away two") != null);
        // On resume the group reads what arrived while it was away. Exactly one receipt carries
        // Away two's id, and the voice gets no reader, so it stays unplayed.
        controller.restart().resume();
        String two = String.valueOf(groupRow("Away two").getMsgId());
        peerFrame("\"contentType\":11", two);
        assertEquals(1, receiptsSent(two));
        assertTrue(readBy("gv.amr").isEmpty());
    }

    @Test
    public void groupMessagesArriveLiveAndReceiptsGoBothWays() throws Exception {
        GroupMessageActivity group = openGroup("Ocean Star");
        WebSocket wang = connectPeer("2001");
        WebSocket bob = connectPeer("1002");
        sayInGroup(wang, "2001", "77", "Anchored at 0800");
        // The live message becomes the last row without reopening the screen, and it is stored as
        // already read.
        waitUntil(() -> "Anchored at 0800".equals(text(last(group), R.id.group_item_message_other_content)));
        assertTrue(groupRow("Anchored at 0800").isRead());
        // The receipt for it is addressed to 2001, the sender.
        peerFrame("\"contentType\":11", "\"toId\":\"2001\"", String.valueOf(groupRow("Anchored at 0800").getMsgId()));

        ((EditText) group.findViewById(R.id.bar_edit_text)).setText("Noted");
        group.findViewById(R.id.bar_edit_send).performClick();
        waitUntil(() -> groupStatus("content", "Noted") == 1);
        // Right after the send, all three other members count as unread.
        assertEquals(String.format(group.getString(R.string.group_contacts_text_status_unread), "3"),
                text(last(group), R.id.group_item_message_self_status));
        // Bob's receipt lists Noted's id in its content JSON, and the status on the last row then
        // drops from 3 to 2.
        bob.send(frame("msgType", 5, "contentType", 11, "fromId", "1002", "tag", "02bob",
                "content", "[{\"msgId\":\"" + groupRow("Noted").getMsgId() + "\"}]"));
        waitUntil(() -> String.format(group.getString(R.string.group_contacts_text_status_unread), "2")
                .equals(text(last(group), R.id.group_item_message_self_status)));
    }
}
