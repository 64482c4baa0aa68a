/*
 * Covers the screens reached from a group chat: who has read one of my messages, the member list
 * with its add and remove screens, the ship's voyage header, and the sailing notice that opens the
 * map. Each test opens Ocean Star and drives one screen. It waits for the server reply or toast
 * that screen needs, then checks both the parameters the server recorded and the text shown. Row
 * and status lookups come from GroupChatTest's static helpers.
 */
package com.velrefen.chat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.velrefen.R;
import com.velrefen.activity.AddMembersActivity;
import com.velrefen.activity.GroupContactsListActivity;
import com.velrefen.activity.GroupMessageActivity;
import com.velrefen.activity.GroupReadStatusActivity;
import com.velrefen.activity.MapActivity;
import com.velrefen.activity.RemoveMembersActivity;
import com.velrefen.util.SharedPreferencesUtils;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import okhttp3.WebSocket;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** G6-G11: the screens around a group chat. */
@RunWith(RobolectricTestRunner.class)
public class GroupScreensTest extends ChatTestBase {

    private static String text(View view, int id) {
        // Unlike GroupChatTest.text, this casts and reads directly, so a missing view fails with a
        // NullPointerException instead of giving null.
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    private static List<String> names(ListView list, int nameId) {
        List<String> names = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            // Only the part before the first "-" is kept, so rows compare by name alone; a text
            // with no "-" is kept whole.
            names.add(text(item(list, i), nameId).split("-")[0]);
        }
        return names;
    }

    @Test
    public void unreadCountOnMyMessageOpensWhoHasAndHasNotReadIt() throws Exception {
        GroupMessageActivity group = openGroup("Ocean Star");
        WebSocket bob = connectPeer("1002");
        ((EditText) group.findViewById(R.id.bar_edit_text)).setText("Noted");
        group.findViewById(R.id.bar_edit_send).performClick();
        waitUntil(() -> GroupChatTest.groupStatus("content", "Noted") == 1);
        long id = GroupChatTest.groupRow("Noted").getMsgId();
        // Bob's receipt lists the message id in its content JSON, which moves the row from three
        // unread to two.
        bob.send(frame("msgType", 5, "contentType", 11, "fromId", "1002", "tag", "02bob", "content", "[{\"msgId\":\"" + id + "\"}]"));
        String twoUnread = String.format(group.getString(R.string.group_contacts_text_status_unread), "2");
        waitUntil(() -> twoUnread.equals(text(GroupChatTest.last(group), R.id.group_item_message_self_status)));
        // bound again and again, the row keeps the time header its gap to the row before gives it
        assertEquals(View.VISIBLE, GroupChatTest.last(group).findViewById(R.id.group_item_message_time).getVisibility());

        // Clicking the status text on my own row opens GroupReadStatusActivity.
        GroupChatTest.last(group).findViewById(R.id.group_item_message_self_status).performClick();
        GroupReadStatusActivity status = next(group, GroupReadStatusActivity.class);
        ListView list = status.findViewById(R.id.group_read_list);
        // The wait lets the screen's request complete before any row is read.
        waitUntil(() -> list.getAdapter() != null);
        // The last such request carries user 1001 and the message id joined by "|".
        assertEquals("1001|" + id, server.requests("000066").get(server.requests("000066").size() - 1).params.get("v"));
        assertEquals(String.format(status.getString(R.string.group_read_status_unread_), "2"), text(status.getWindow().getDecorView(), R.id.group_btn_unread));
        // Unread lists the two who sent no receipt, and the read tab then lists Bob, so the three
        // other members split as 2 and 1.
        assertEquals(List.of("Wang Hai", "Liu Yang"), names(list, R.id.item_group_contacts_name));
        status.findViewById(R.id.group_btn_read).performClick();
        assertEquals(String.format(status.getString(R.string.group_read_status_read_), "1"), text(status.getWindow().getDecorView(), R.id.group_btn_read));
        assertEquals(List.of("Bob Li"), names(list, R.id.item_group_contacts_name));
    }

    @Test
    public void memberListOpensFromTheGroupAndLeadsToAddAndRemove() {
        GroupMessageActivity group = openGroup("Ocean Star");
        // The member list is titled with the count 4 and shows four rows.
        group.findViewById(R.id.activity_group_contacts).performClick();
        GroupContactsListActivity members = next(group, GroupContactsListActivity.class);
        assertEquals(String.format(members.getString(R.string.group_contacts_list_text), "4"), text(members.getWindow().getDecorView(), R.id.activity_title));
        assertEquals(4, members.<ListView>findViewById(R.id.group_contacts_list).getAdapter().getCount());

        // G8: the add screen confirms and closes, as its code does
        members.findViewById(R.id.activity_title_plus).performClick();
        AddMembersActivity add = next(members, AddMembersActivity.class);
        // add_sures asks for confirmation, and the positive button finishes the add screen with a
        // toast.
        add.findViewById(R.id.add_sures).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitUntil(add::isFinishing);
        assertTrue(ShadowToast.getTextOfLatestToast().length() > 0);

        // G9: the remove screen loads the members from the server and counts the ones ticked
        members.findViewById(R.id.activity_title_minus_sign).performClick();
        RemoveMembersActivity remove = next(members, RemoveMembersActivity.class);
        ListView list = remove.findViewById(R.id.remove_list);
        waitUntil(() -> list.getAdapter() != null);
        // The load request is user 1001 and group 77 joined by "|", and the title counts all four
        // members.
        assertEquals("1001|77", server.requests("000065").get(0).params.get("v"));
        assertEquals(String.format(remove.getString(R.string.group_contacts_list_removemembers), "4"), text(remove.getWindow().getDecorView(), R.id.remove_title));
        View row = item(list, 1);
        row.findViewById(R.id.item_add_selectionbox).performClick();
        // a row view reused for another member shows that member's box; the ticked one stays ticked
        assertFalse(((CheckBox) list.getAdapter().getView(2, row, list).findViewById(R.id.item_add_selectionbox)).isChecked());
        assertTrue(((CheckBox) item(list, 1).findViewById(R.id.item_add_selectionbox)).isChecked());
        TextView confirm = remove.findViewById(R.id.remove_sures);
        assertEquals(View.VISIBLE, confirm.getVisibility());
        // With one member ticked, the confirm button is visible and shows the count 1.
        assertEquals(String.format(remove.getString(R.string.group_contacts_list_removemember), "1"), confirm.getText().toString());
        confirm.performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Confirming leaves the count of 000065 requests at the one load, so no further request
        // with that code is recorded.
        assertEquals(1, server.requests("000065").size());
    }

    @Test
    public void headerShowsTheShipsVoyageAndOpensTheMap() {
        GroupMessageActivity group = openGroup("Ocean Star");
        // The header text is only checked once the request is recorded and the status text is
        // filled, so the wait checks both.
        waitUntil(() -> !server.requests("010044").isEmpty() && text(group.getWindow().getDecorView(), R.id.activity_message_voyage_status).length() > 0);
        // The request carries user 1001, the ship's MMSI and an empty last field.
        assertEquals("1001|412000001|", server.requests("010044").get(0).params.get("v"));
        View header = group.getWindow().getDecorView();
        // The three values fill the sail status format, followed by the two ports.
        assertEquals(String.format(group.getString(R.string.group_contacts_voyage_sail), "12.5", "135", "11.2"), text(header, R.id.activity_message_voyage_status));
        assertEquals("Shanghai", text(header, R.id.activity_message_departure_port));
        assertEquals("Singapore", text(header, R.id.activity_message_dest_port));
        group.findViewById(R.id.activity_message_voyage_view).performClick();
        // Tapping the voyage view opens MapActivity with the ship's MMSI as the mmsi extra.
        assertEquals("412000001", next(group, MapActivity.class).getIntent().getStringExtra("mmsi"));
    }

    @Test
    public void sailingNoticeInTheGroupOpensTheMapOnItsShip() {
        WebSocket ship = connectPeer("2001");
        // posTime is the current time in seconds, currentTimeMillis divided by 1000.
        ship.send(frame("msgType", 6, "contentType", 7, "fromId", "2001", "groupId", "77", "content",
                "[{\"portName\":\"Shanghai\",\"posTime\":\"" + System.currentTimeMillis() / 1000
                        + "\",\"mmsi\":\"412000001\",\"shipName\":\"Ocean Star\",\"shipStatus\":\"1\"}]"));
        // The notice must be stored on the server before the group opens.
        waitUntil(() -> server.state().messagesSnapshot().stream().anyMatch(m -> m.contentType == 7));
        GroupMessageActivity group = openGroup("Ocean Star");
        ListView list = group.findViewById(R.id.activity_message_list);
        // the notice is the newest row: the list is scrolled to it, so that it is laid out for a long press
        waitUntil(() -> {
            // The selection is set again on every poll because the last row may not be laid out
            // yet; the wait ends once the last child holds item_sail_notice.
            list.setSelection(list.getAdapter().getCount() - 1);
            return list.getChildCount() > 0 && list.getChildAt(list.getChildCount() - 1).findViewById(R.id.item_sail_notice) != null;
        });
        View notice = list.getChildAt(list.getChildCount() - 1).findViewById(R.id.item_sail_notice);
        // a long press copies the notice and opens nothing
        long down = SystemClock.uptimeMillis();
        notice.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, 1, 1, 0));
        // Advancing the main looper past the long-press timeout plus 200 ms lets the pending long
        // press fire before the up event.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ViewConfiguration.getLongPressTimeout() + 200));
        notice.dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, 1, 1, 0));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(group.getString(R.string.toast_copy_success), ShadowToast.getTextOfLatestToast());
        // The long press started nothing; a plain click then opens MapActivity and saves the
        // ship's MMSI as map_select_ship.
        assertNull(shadowOf(group).getNextStartedActivity());
        notice.performClick();
        next(group, MapActivity.class);
        assertEquals("412000001", SharedPreferencesUtils.getString(group, "map_select_ship", ""));
    }
}
