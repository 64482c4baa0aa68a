/*
 * Helpers that open the voyage management screen from the work tab and the details of one listed
 * plan, shared with SailActionsTest, plus tests of the list's filters and paging and of the detail
 * and map screens. Each helper waits for rows, or for the state label, before returning, so
 * callers can act at once. Row indices follow the order in which the server lists plans. Server
 * state is changed under its monitor, and the refresh test holds that monitor to keep the server
 * from replying to the refresh while page 2's answer is handled.
 */
package com.velrefen.voyage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.View;
import android.webkit.SslErrorHandler;
import android.webkit.WebView;

import androidx.recyclerview.widget.RecyclerView;

import com.jcodecraeer.xrecyclerview.XRecyclerView;
import com.velrefen.R;
import com.velrefen.activity.MainActivity;
import com.velrefen.activity.SailDetailsActivity;
import com.velrefen.activity.SailMapActivity;
import com.velrefen.activity.VoyageManagementActivity;
import com.velrefen.stubserver.State;
import com.velrefen.util.DateUtil;

import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

/** V1 the voyage plans and their filters, V2 a plan's details and route map. */
@RunWith(RobolectricTestRunner.class)
public class VoyageListTest extends VoyageTestBase {

    /**
     * Waits for at least one row, so callers may index rows right away.
     */
    static VoyageManagementActivity voyages() {
        MainActivity main = workTab();
        main.findViewById(R.id.ll_manage).performClick();
        VoyageManagementActivity voyages = next(main, VoyageManagementActivity.class);
        waitUntil(() -> rows(voyages) > 0);
        return voyages;
    }

    static RecyclerView list(VoyageManagementActivity voyages) {
        return voyages.findViewById(R.id.recyclerview);
    }

    static int rows(VoyageManagementActivity voyages) {
        return rows(list(voyages));
    }

    /** The state labels of the listed plans. */
    static String states(VoyageManagementActivity voyages) {
        // The list goes through laidOut first, and only its child views are read, so plans without
        // a bound view are left out.
        RecyclerView list = laidOut(list(voyages));
        StringBuilder out = new StringBuilder();
        for (int i = 0; i < list.getChildCount(); i++) {
            out.append(texts(list.getChildAt(i).findViewById(R.id.voyage_state)));
        }
        return out.toString();
    }

    static SailDetailsActivity openPlan(VoyageManagementActivity voyages, int row) {
        pause();
        // The click goes to the row's btn_layout, not to the row itself.
        laidOut(list(voyages)).getChildAt(row).findViewById(R.id.btn_layout).performClick();
        SailDetailsActivity details = next(voyages, SailDetailsActivity.class);
        // Returns once the details screen has filled its state label.
        waitUntil(() -> texts(details.findViewById(R.id.txt_type)).length() > 0);
        return details;
    }

    @Test
    public void voyageRowsListThePlansNarrowedByStateAndShip() {
        VoyageManagementActivity voyages = voyages();
        // Six plans are listed, fewer than a page of ten.
        assertEquals(6, rows(voyages));
        // 800101 carries the user, page 1, page size 10 and empty ship and state filters.
        assertEquals(Arrays.asList("1001", "1", "10", "", ""), last("800101"));
        assertTrue(texts(laidOut(list(voyages)).getChildAt(0)).startsWith("OS-2407 Shanghai - Singapore|Under way|Shanghai-Singapore|"));

        pause();
        voyages.findViewById(R.id.ll_state).performClick();
        // State row 2 keeps the two plans that are approved but not started.
        tapPopupRow(2);
        waitUntil(() -> server.requests("800101").size() == 2 && rows(voyages) == 2);
        assertEquals("Approved, not started|Approved, not started|", states(voyages));
        pause();
        voyages.findViewById(R.id.ll_ship).performClick();
        waitUntil(() -> popupRows().contains("Sea Pearl"));
        tapPopupRow(2);
        waitUntil(() -> server.requests("800101").size() == 3 && rows(voyages) == 1);
        // Ship row 2 is Sea Pearl, 412000002. The state 1 chosen before stays in the fifth
        // parameter, so both filters apply and one plan remains.
        assertEquals(Arrays.asList("1001", "1", "10", "412000002", "1"), last("800101"));
        assertTrue(texts(list(voyages)).startsWith("SP-2403 Qingdao - Busan|"));

        pause();
        voyages.findViewById(R.id.ll_state).performClick();
        tapPopupRow(4);
        waitUntil(() -> server.requests("800101").size() == 4 && rows(voyages) == 0);
        assertEquals("Nothing found|", texts(voyages.findViewById(R.id.activity_none_ship)));
        // State row 4 sends 3, which no Sea Pearl plan has, so the empty view shows.
        assertEquals("3", last("800101").get(4));

        // the first row lifts the state filter
        pause();
        voyages.findViewById(R.id.ll_state).performClick();
        tapPopupRow(0);
        waitUntil(() -> server.requests("800101").size() == 5 && rows(voyages) > 0);
        // Row 0 sends an empty state and resets the label to Status.
        assertEquals("", last("800101").get(4));
        assertEquals("Status", texts(voyages.findViewById(R.id.txt_state)).replace("|", ""));
    }

    /**
     * Adds plans with ids 500 upward and status 3 on MMSI 412000003 to push the list past its
     * first page.
     */
    private void addPlans(int count) {
        synchronized (server.state()) {
            for (int i = 0; i < count; i++) {
                State.VoyagePlan p = new State.VoyagePlan();
                p.id = "50" + i;
                p.name = "Extra " + i;
                p.mmsi = "412000003";
                p.status = "3";
                server.state().voyagePlans.add(p);
            }
        }
    }

    @Test
    public void aFullLastPageEndsPagingWhenTheNextComesBackEmpty() {
        // Four more make ten, exactly one full page, so page 2 is asked for and comes back empty.
        addPlans(4);
        VoyageManagementActivity voyages = voyages();
        RecyclerView list = list(voyages);
        assertEquals(10, rows(voyages));
        // A one-slot array lets the anonymous observer count changes, since it can only use
        // effectively final locals.
        int[] changes = {0};
        list.getAdapter().registerAdapterDataObserver(new RecyclerView.AdapterDataObserver() {
            @Override
            public void onChanged() {
                changes[0]++;
            }
        });
        scrollToEnd(list);
        // The empty page still notifies the adapter, and the wait keys on that, while the ten rows
        // and the hidden empty view stay as they were.
        waitUntil(() -> changes[0] > 0);
        assertEquals("2", last("800101").get(1));
        assertEquals(10, rows(voyages));
        assertEquals(View.GONE, voyages.findViewById(R.id.activity_none_ship).getVisibility());
        // After an empty page, reaching the end again makes no further request.
        scrollToEnd(list);
        assertEquals(2, server.requests("800101").size());
    }

    @Test
    public void aNextPageAnsweredAfterAPullToRefreshBeganIsAddedToTheList() throws Exception {
        // Seven more make thirteen: ten on page 1 and three on page 2.
        addPlans(7);
        VoyageManagementActivity voyages = voyages();
        XRecyclerView list = (XRecyclerView) list(voyages);
        scrollToEnd(list);
        // Sleeps until the server has recorded the page 2 request, so the refresh below starts
        // while that page is still in flight.
        while (server.requests("800101").size() < 2) {
            Thread.sleep(10);
        }
        // the server holds the refresh's answer until page 2's has been handled
        synchronized (server.state()) {
            // While the monitor is held the refresh cannot be answered. The first change seen is
            // therefore page 2's three rows added to the ten, giving thirteen.
            list.refresh();
            waitUntil(() -> rows(voyages) != 10);
            assertEquals(13, rows(voyages));
        }
        // Once the monitor is released, the refresh answer replaces every row with page 1's ten.
        waitUntil(() -> server.requests("800101").size() == 3 && rows(voyages) == 10);
    }

    @Test
    public void aPlanShowsItsDetailsAndRouteMapAndOpensTheMapFullScreen() {
        VoyageManagementActivity voyages = voyages();
        SailDetailsActivity details = openPlan(voyages, 0);
        // 800107 fetches the details of plan 4001.
        assertEquals(Arrays.asList("1001", "4001"), last("800107"));
        String start;
        synchronized (server.state()) {
            // The start time is formatted from the server's sTime with the same DateUtil call, as
            // MM-dd HH:mm.
            start = DateUtil.getDate2UTCTime2(server.state().plan("4001").sTime, "MM-dd HH:mm");
        }
        assertEquals("OS-2407 Shanghai - Singapore|Under way|Shanghai|Singapore|" + start
                + "|Iron ore|Bulk|Open map|Bob Li|Approved|Go ahead.|End|", texts(details.getWindow().getDecorView()));
        // The embedded route map loads with type=2, and the full-screen map below with type=1.
        assertEquals(server.url() + "/iotshore/voyageplan.html?user=1001&id=4001&type=2",
                shadowOf((WebView) details.findViewById(R.id.webview_map)).getLastLoadedUrl());

        pause();
        details.findViewById(R.id.web_btn).performClick();
        SailMapActivity map = next(details, SailMapActivity.class);
        assertEquals(server.url() + "/iotshore/voyageplan.html?user=1001&id=4001&type=1",
                shadowOf((WebView) map.findViewById(R.id.webview_map)).getLastLoadedUrl());
        // a certificate error stops the load, whichever button closes its notice
        WebView page = map.findViewById(R.id.webview_map);
        boolean[] proceeded = {false};
        // The page's WebViewClient is called directly with a null SslError and a handler that
        // records whether proceed is called.
        shadowOf(page).getWebViewClient().onReceivedSslError(page, new SslErrorHandler() {
            @Override
            public void proceed() {
                proceeded[0] = true;
            }
        }, null);
        AlertDialog notice = ShadowAlertDialog.getLatestAlertDialog();
        // Even the positive button leaves proceed uncalled.
        notice.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitUntil(() -> !notice.isShowing());
        assertFalse(proceeded[0]);
        // top_left closes the map screen.
        map.findViewById(R.id.top_left).performClick();
        assertTrue(map.isFinishing());
    }
}
