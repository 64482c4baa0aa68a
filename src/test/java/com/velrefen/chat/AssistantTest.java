/*
 * Checks the assistant's notice list and the counts that notices raise on the main screen, with
 * peers connected to the test server over WebSocket. portCall builds a frame of message type 3 and
 * content type 5 from 2002 to 1001 that carries one port call for a fixed ship, timed at the
 * current second. notices and text read the list by adapter position, which works only for rows
 * that are laid out. The badge tests compare navigation counts with the values read at the start,
 * and shownDots counts the visible badges among the Work tab's children.
 */
package com.velrefen.chat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.velrefen.R;
import com.velrefen.activity.AssistantActivity;
import com.velrefen.activity.MainActivity;
import com.velrefen.activity.MapActivity;
import com.velrefen.application.MainApplication;

import okhttp3.WebSocket;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** H1-H4: the assistant's notices and the reminders that reach the main screen. */
@RunWith(RobolectricTestRunner.class)
public class AssistantTest extends ChatTestBase {

    private static String portCall(String port) {
        // content is a JSON array placed in the frame as a string; posTime is whole seconds since
        // the epoch, also as a string.
        return frame("msgType", 3, "contentType", 5, "fromId", "2002", "toId", "1001", "content",
                "[{\"portName\":\"" + port + "\",\"posTime\":\"" + System.currentTimeMillis() / 1000
                        + "\",\"mmsi\":\"412000002\",\"shipName\":\"Sea Pearl\",\"shipStatus\":\"3\"}]");
    }

    private static RecyclerView notices(AssistantActivity assistant) {
        return assistant.findViewById(R.id.rcl);
    }

    private static String text(RecyclerView list, int position, int id) {
        // findViewHolderForAdapterPosition returns null for a row that is not laid out, so only
        // shown positions can be read.
        return ((TextView) list.findViewHolderForAdapterPosition(position).itemView.findViewById(id)).getText().toString();
    }

    @Test
    public void assistantOpensFromMessagesTabWithItsNoticesAndLoadsMore() throws Exception {
        WebSocket ship = connectPeer("2002");
        for (int i = 1; i <= 9; i++) {
            ship.send(portCall("Port " + i));
            Thread.sleep(2);
        }
        // Nine sent port calls plus the two notices the server starts with make 11 stored notices
        // for user 1001.
        waitUntil(() -> server.state().noticesOf("1001").size() == 11);
        MainActivity main = signIn("13800000001", "alice123");
        openMessagesTab(main);
        AssistantActivity assistant = openRow(main, main.getString(R.string.fragment_message_assistant), AssistantActivity.class);
        RecyclerView list = notices(assistant);
        // The first page shows 10 of the 11 notices.
        waitUntil(() -> list.getAdapter() != null && list.getAdapter().getItemCount() == 10);
        assertEquals("1001", server.requests("00006c").get(server.requests("00006c").size() - 1).fields().get(0));
        assertEquals("Sea Pearl(412000002)", text(list, 0, R.id.assistant_ship_name_mmsi));
        assertEquals(assistant.getString(R.string.anchored), text(list, 0, R.id.assistant_type));

        // Scrolling to the last loaded row and then reporting an idle scroll state asks for the
        // next page, which brings the count to 11.
        list.scrollToPosition(9);
        waitUntil(() -> list.findViewHolderForAdapterPosition(9) != null);
        list.onScrollStateChanged(RecyclerView.SCROLL_STATE_IDLE);
        waitUntil(() -> list.getAdapter().getItemCount() == 11);
        // The 01006c request's second field must be the id of the stored notice at index 9.
        assertEquals(server.state().noticesOf("1001").get(9).id + "", server.requests("01006c").get(0).fields().get(1));
    }

    @Test
    public void noticeOpensTheMapOnItsShipOrAlertArea() {
        MainActivity main = signIn("13800000001", "alice123");
        openMessagesTab(main);
        AssistantActivity assistant = openRow(main, main.getString(R.string.fragment_message_assistant), AssistantActivity.class);
        RecyclerView list = notices(assistant);
        waitUntil(() -> list.getAdapter() != null && list.getAdapter().getItemCount() == 2);

        // the port call (newest) opens the ship's map, the area notice the area page
        list.findViewHolderForAdapterPosition(0).itemView.performClick();
        assertEquals("412000002", next(assistant, MapActivity.class).getIntent().getStringExtra("mmsi"));
        list.findViewHolderForAdapterPosition(1).itemView.performClick();
        MapActivity areaMap = next(assistant, MapActivity.class);
        String areaUrl = shadowOf((WebView) areaMap.findViewById(R.id.web_view)).getLastLoadedUrl();
        // The URL must name the area page, the ship's mmsi and end with areaId=1; a failed check
        // prints the URL.
        assertTrue(areaUrl, areaUrl.contains("/apparea/") && areaUrl.contains("mmsi=412000001") && areaUrl.endsWith("areaId=1"));
    }

    private static TextView badge(MainActivity main) {
        return main.findViewById(R.id.navigation).findViewById(R.id.menu_badge);
    }

    @Test
    public void portCallAndAreaNoticesRaiseTheAssistantCountAndTheMessagesBadge() {
        MainActivity main = signIn("13800000001", "alice123");
        // ASSISTANT_UNREAD_COUNT is static and can carry values over from other tests, so the
        // checks below compare against the values read here.
        int before = MainApplication.ASSISTANT_UNREAD_COUNT;
        int badge = Integer.parseInt(badge(main).getText().toString());
        WebSocket ship = connectPeer("2002");
        ship.send(portCall("Qingdao"));
        waitUntil(() -> badge(main).getText().toString().equals(String.valueOf(badge + 1)));
        ship.send(frame("msgType", 3, "contentType", 20, "fromId", "2002", "toId", "1001", "content",
                "[{\"mmsi\":\"412000002\",\"type\":\"3\",\"areaId\":\"2\",\"sendTime\":\"" + System.currentTimeMillis() / 1000
                        + "\",\"shipName\":\"Sea Pearl\",\"groupName\":\"East China anchorages\",\"typeName\":\"Anchorage\",\"areaName\":\"Zhoushan anchorage\"}]"));
        waitUntil(() -> badge(main).getText().toString().equals(String.valueOf(badge + 2)));
        // a port call whose status is no number counts too
        ship.send(portCall("Ningbo").replace("\\\"3\\\"}]", "\\\"\\\"}]"));
        waitUntil(() -> badge(main).getText().toString().equals(String.valueOf(badge + 3)));
        assertEquals(before + 3, MainApplication.ASSISTANT_UNREAD_COUNT);

        openMessagesTab(main);
        // The assistant row's unread count must match the static count.
        assertEquals(before + 3, unread(main, main.getString(R.string.fragment_message_assistant), false));
    }

    /** The Work tab's report dots that show. */
    private static int shownDots(MainActivity main) {
        ViewGroup work = main.findViewById(R.id.navigation_report);
        int shown = 0;
        for (int i = 0; i < work.getChildCount(); i++) {
            View dot = work.getChildAt(i).findViewById(R.id.menu_badge);
            shown += dot != null && dot.getVisibility() == View.VISIBLE ? 1 : 0;
        }
        return shown;
    }

    @Test
    public void reportRemindersShowTheWorkTabsOneDotAgainAfterTheReportsWereOpened() throws Exception {
        MainActivity main = signIn("13800000001", "alice123");
        main.findViewById(R.id.navigation_report).performClick();
        // Alice has unread reports: the count asked for at the start shows the dot
        waitUntil(() -> shownDots(main) == 1);
        main.findViewById(R.id.ll_s_report).performClick();
        // Opening the reports hides the dot.
        assertEquals(0, shownDots(main));

        WebSocket ship = connectPeer("2001");
        ship.send(frame("msgType", 90, "fromId", "2001", "toId", "1001", "content", "Noon report due"));
        // The same reminder is sent twice, yet the Work tab must show only one dot.
        ship.send(frame("msgType", 90, "fromId", "2001", "toId", "1001", "content", "Noon report due"));
        // a message sent after them: once the server confirmed it, both reminders were handled
        say(ship, "2001", "1001", "after the reminders");
        waitUntil(() -> stored("content", "after the reminders") != null);
        assertEquals(1, shownDots(main));
        main.findViewById(R.id.ll_s_report).performClick();
        assertEquals(0, shownDots(main));
    }
}
