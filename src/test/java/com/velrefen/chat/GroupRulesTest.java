/*
 * Checks two group rules through the UI. A mention counts only while its inserted text stays
 * intact, and asking for the read status of a message outside the groups ends in the error toast.
 * mention drives the member picker the way a user would. send reports which ids the server stored
 * as mentioned for the one message it adds.
 */
package com.velrefen.chat;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.velrefen.R;
import com.velrefen.activity.GroupATListActivity;
import com.velrefen.activity.GroupMessageActivity;
import com.velrefen.activity.GroupReadStatusActivity;
import com.velrefen.stubserver.State;

import java.util.Collections;
import java.util.Set;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** The rules group chat rests on: which mentions reach toId, and read status only for group messages. */
@RunWith(RobolectricTestRunner.class)
public class GroupRulesTest extends ChatTestBase {

    /** Types "@" at the end and picks the member from the list the app opens. */
    private static void mention(GroupMessageActivity group, String name) {
        EditText input = group.findViewById(R.id.bar_edit_text);
        // Moving the cursor to the end first makes the "@" land after any earlier mention.
        input.setSelection(input.length());
        input.getText().insert(input.length(), "@");
        GroupATListActivity at = next(group, GroupATListActivity.class);
        ListView members = at.findViewById(R.id.group_contacts_list);
        for (int i = 0; i < members.getAdapter().getCount(); i++) {
            View row = item(members, i);
            if (((TextView) row.findViewById(R.id.item_group_contacts_name)).getText().toString().startsWith(name)) {
                members.performItemClick(row, i, i);
            }
        }
        at.findViewById(R.id.group_contacts_list_confirm).performClick();
        // Robolectric does not return the picker's result by itself, so it is passed back to the
        // group, which then inserts the chosen names.
        shadowOf(group).receiveResult(at.getIntent(), shadowOf(at).getResultCode(), shadowOf(at).getResultIntent());
    }

    /** Sends the text and returns who the server took as mentioned. */
    private Set<String> send(GroupMessageActivity group) {
        // Counting before the click lets the wait see exactly one new stored message; with 5
        // before, it waits for 6 and reads index 5.
        int before = server.state().messagesSnapshot().size();
        pause();
        group.findViewById(R.id.bar_edit_send).performClick();
        waitUntil(() -> server.state().messagesSnapshot().size() == before + 1);
        return server.state().messagesSnapshot().get(before).atUserIds;
    }

    @Test
    public void onlyMentionsWhoseTextStaysWholeAreSentInToId() {
        GroupMessageActivity group = openGroup("Ocean Star");
        EditText input = group.findViewById(R.id.bar_edit_text);

        mention(group, "Bob Li");
        mention(group, "Liu Yang");
        assertEquals("@Bob Li @Liu Yang ", input.getText().toString());
        // deleting back into a mention removes all of it
        input.getText().delete(input.length() - 1, input.length());
        assertEquals("@Bob Li ", input.getText().toString());
        input.append("see the draft");
        assertEquals(Collections.singleton("1002"), send(group));

        // a mention edited by hand is no longer one
        mention(group, "Bob Li");
        // replace changes every "Li", so "@Bob Li" no longer matches the chosen member and the
        // server stores no mentioned ids.
        input.setText(input.getText().toString().replace("Li", "Lee") + "hi");
        assertEquals(Collections.emptySet(), send(group));
    }

    @Test
    public void readStatusOfAMessageOutsideTheGroupsShowsTheError() {
        signIn("13800000001", "alice123");
        // The server's first stored message stands in for a message outside the groups, and its id
        // is passed as group_msg_id.
        State.Message single = server.state().messagesSnapshot().get(0);
        GroupReadStatusActivity status = Robolectric.buildActivity(GroupReadStatusActivity.class,
                new Intent().putExtra("group_msg_id", single.id)).setup().get();
        waitUntil(() -> status.getString(R.string.group_read_status_toast_error).equals(ShadowToast.getTextOfLatestToast()));
    }
}
