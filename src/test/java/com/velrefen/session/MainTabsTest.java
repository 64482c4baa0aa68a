/*
 * Exercises MainActivity's four-page pager after sign-in. Navigation clicks switch pages, and
 * socket frames from a peer raise the message and report badges. The messages tab lists
 * conversations newest first and keeps taking new ones across pause/resume and recreation, while
 * the dynamics, work and personal tabs show server data and refresh on request. Helpers give lists
 * a fixed size so RecyclerView binds child rows, find a tab's badge, scan the messages list for a
 * latest text, and simulate a pull-down gesture.
 */
package com.velrefen.session;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.velrefen.R;
import com.velrefen.ServerTestBase;
import com.velrefen.activity.GroupMessageActivity;
import com.velrefen.activity.MainActivity;
import com.velrefen.model.view.FragmentMessage;
import com.velrefen.stubserver.StubServer;
import com.jcodecraeer.xrecyclerview.XRecyclerView;

import java.net.URI;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import okhttp3.WebSocket;

/** B1 the tabs and their badges, C1 ships, B2 conversations, B3 work counts, I1 the personal tab. */
@RunWith(RobolectricTestRunner.class)
public class MainTabsTest extends ServerTestBase {

    /**
     * Measuring and laying out at a fixed 720 by 2400 gives the list a size, so it creates the
     * child views that getChildAt returns.
     */
    private static void layout(View view) {
        view.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(2400, View.MeasureSpec.EXACTLY));
        view.layout(0, 0, 720, 2400);
    }

    /**
     * Returns null when the tab has no badge view yet, which is why callers check for null before
     * reading it.
     */
    private static TextView badge(MainActivity main, int tab) {
        View item = main.findViewById(tab);
        return item.findViewById(R.id.menu_badge);
    }

    @Test
    public void tabsSwitchPagesAndSocketFramesRaiseTheBadges() {
        MainActivity main = signIn("13800000001", "alice123");
        ViewPager pager = main.findViewById(R.id.main_activity_viewpager);
        main.findViewById(R.id.navigation_personal).performClick();
        // Personal is pager page 3 and report is page 2.
        assertEquals(3, pager.getCurrentItem());
        main.findViewById(R.id.navigation_report).performClick();
        assertEquals(2, pager.getCurrentItem());

        WebSocket ship = connectPeer("2001");
        waitUntil(() -> server.isConnected("1001"));
        // A msgType 2 frame carrying one text message from 2001 to 1001 must make the message
        // badge visible.
        ship.send("{\"msgType\":2,\"contentType\":0,\"fromId\":\"2001\",\"toId\":\"1001\",\"tag\":\"01t1\","
                + "\"content\":\"[{\\\"content\\\":\\\"hello\\\"}]\"}");
        waitUntil(() -> badge(main, R.id.navigation_message) != null
                && badge(main, R.id.navigation_message).getVisibility() == View.VISIBLE);

        // A msgType 90 frame for 1001 is expected to create the report tab's badge.
        ship.send("{\"msgType\":90,\"toId\":\"1001\"}");
        waitUntil(() -> badge(main, R.id.navigation_report) != null);
        ship.close(1000, "done");
    }

    /** True once the screen's messages tab lists a conversation whose latest text is the given one. */
    private static boolean lists(MainActivity main, String latest) {
        ListView list = main.findViewById(R.id.fragment_message_list);
        // Starts at index 1, skipping position 0 as the other scan in this class does. The adapter
        // null check lets this be polled before the tab has built its list.
        for (int i = 1; list.getAdapter() != null && i < list.getAdapter().getCount(); i++) {
            if (latest.equals(((FragmentMessage) list.getAdapter().getItem(i)).getLatestMessage())) {
                return true;
            }
        }
        return false;
    }

    @Test
    public void theShownMessagesTabTakesNewMessagesWhenOpenedForAUserAndAfterARecreation() {
        signIn("13800000001", "alice123");
        WebSocket ship = connectPeer("2001");
        waitUntil(() -> server.isConnected("1001"));
        String frame = "{\"msgType\":2,\"contentType\":0,\"fromId\":\"2001\",\"toId\":\"1001\","
                + "\"content\":\"[{\\\"content\\\":\\\"%s\\\"}]\"}";
        // A second MainActivity built with an explicit user_id extra, besides the one signIn
        // opened.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MainActivity.class).putExtra("user_id", "1001");
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class, intent).setup();
        main.get().findViewById(R.id.navigation_message).performClick();
        // covered and shown again, as by a chat opened from the list
        main.pause().stop().restart().resume();
        ship.send(String.format(frame, "back from a chat"));
        waitUntil(() -> lists(main.get(), "back from a chat"));

        // recreate destroys and rebuilds the activity, so the new instance's messages tab must
        // take live messages too.
        main.recreate();
        ship.send(String.format(frame, "after a turn"));
        waitUntil(() -> lists(main.get(), "after a turn"));
        ship.close(1000, "done");
    }

    @Test
    public void unreadBadgeIsCappedAt99Plus() {
        MainActivity main = signIn("13800000001", "alice123");
        main.setUnReadMessageCount(150);
        // 150 is shown as 99+, 99 exactly as 99, and 0 hides the badge with GONE rather than
        // showing 0.
        assertEquals("99+", badge(main, R.id.navigation_message).getText().toString());
        main.setUnReadMessageCount(99);
        assertEquals("99", badge(main, R.id.navigation_message).getText().toString());
        main.setUnReadMessageCount(0);
        assertEquals(View.GONE, badge(main, R.id.navigation_message).getVisibility());
    }

    @Test
    public void dynamicsTabListsTheUsersShips() {
        MainActivity main = signIn("13800000001", "alice123");
        RecyclerView ships = main.findViewById(R.id.xrecyclerView);
        waitUntil(() -> ships.getAdapter() != null);
        // The user has three ships, and the first row is Ocean Star with its status text.
        assertEquals(3, ships.getAdapter().getItemCount());
        layout(ships);
        TextView name = ships.getChildAt(0).findViewById(R.id.fragment_dynamic_name);
        assertEquals("Ocean Star", name.getText().toString());
        TextView status = ships.getChildAt(0).findViewById(R.id.fragment_dynamic_status);
        assertEquals("Under way", status.getText().toString());
    }

    @Test
    public void shipsCanBePulledAgainAfterAFailedOrEmptyRefresh() throws Exception {
        MainActivity main = signIn("13800000001", "alice123");
        XRecyclerView ships = main.findViewById(R.id.xrecyclerView);
        waitUntil(() -> ships.getAdapter() != null);
        layout(ships);
        // The port is kept so the new server can listen where the app already points.
        int port = URI.create(server.url()).getPort();
        server.close();
        // This pull fails because nothing listens on the port.
        pull(ships);
        server = StubServer.start(port);
        // pull always returns true, so it repeats on every poll until an 800400 request arrives,
        // showing the list accepts a pull after the failed one.
        waitUntil(() -> pull(ships) && server.requests("800400").size() > 0);

        synchronized (server.state()) {
            // Clearing the user's ships under the state lock makes later refreshes answer with no
            // ships.
            server.state().user("1001").ships.clear();
        }
        int asked = server.requests("800400").size();
        waitUntil(() -> pull(ships) && server.requests("800400").size() > asked);
        // Two more requests must follow, so an empty answer does not stop the next pull.
        waitUntil(() -> pull(ships) && server.requests("800400").size() > asked + 1);
    }

    /** A pull down from the top of the list; true, to be used in waits. */
    private static boolean pull(View list) {
        // A DOWN at y 10 and an UP at y 600, with no MOVE events in between, in view coordinates
        // with zero event times.
        list.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, 10, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 10, 600, 0));
        return true;
    }

    @Test
    public void messagesTabListsConversationsNewestFirstAndOpensThem() {
        MainActivity main = signIn("13800000001", "alice123");
        main.findViewById(R.id.navigation_message).performClick();
        ListView list = main.findViewById(R.id.fragment_message_list);
        waitUntil(() -> list.getAdapter() != null && list.getAdapter().getCount() > 2);

        // previous starts at Long.MAX_VALUE so the first row always passes, and each later row's
        // time must be no newer than the one above it.
        long previous = Long.MAX_VALUE;
        int groupRow = -1;
        int unread = 0;
        for (int i = 1; i < list.getAdapter().getCount(); i++) {
            FragmentMessage row = (FragmentMessage) list.getAdapter().getItem(i);
            assertTrue(row.getTime() <= previous);
            previous = row.getTime();
            unread += row.getNewCount();
            if (row.getGroupId() == 77) {
                groupRow = i;
            }
        }
        assertTrue(unread > 0);
        // Clicking the group row must open GroupMessageActivity with group_contacts_id 77.
        list.performItemClick(null, groupRow, groupRow);
        assertEquals(77L, next(main, GroupMessageActivity.class).getIntent().getLongExtra("group_contacts_id", 0));
    }

    @Test
    public void workTabShowsTheCountsAndRefreshAsksAgain() {
        MainActivity main = signIn("13800000001", "alice123");
        main.findViewById(R.id.navigation_report).performClick();
        TextView reports = main.findViewById(R.id.txt_report);
        waitUntil(() -> reports.getText().length() > 0);
        // Once the report count text is filled, the count area must be visible.
        assertEquals(View.VISIBLE, main.findViewById(R.id.fragment_message_count).getVisibility());

        int asked = server.requests("800300").size();
        ((uk.co.imallan.jellyrefresh.PullToRefreshLayout) main.findViewById(R.id.fragment_refresh_view)).refresh();
        waitUntil(() -> server.requests("800300").size() > asked);
    }

    @Test
    public void personalTabShowsTheStoredNameAndCompany() {
        MainActivity main = signIn("13800000001", "alice123");
        main.findViewById(R.id.navigation_personal).performClick();
        assertEquals("Alice Chen", ((TextView) main.findViewById(R.id.fragment_user_name)).getText().toString());
        // Name and company come from what login stored, so no extra request is needed.
        assertEquals("Blue Harbor Shipping", ((TextView) main.findViewById(R.id.fragment_user_campany)).getText().toString());
        assertNotNull(main.findViewById(R.id.fragment_head_image));
    }
}
