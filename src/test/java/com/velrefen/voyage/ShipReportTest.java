/*
 * Seeds reports into the server state, opens ShipReportActivity from the work tab, and follows the
 * list through paging, pull to refresh, today's filter and the ship and type popups. Each step
 * checks the 800001 request parameters: user, page, page size, ship MMSI, type and start time.
 * Five reports exist before any are added, so the row counts below include them. The last test
 * opens one report and checks the template and values the form shows.
 */
package com.velrefen.voyage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;

import com.jcodecraeer.xrecyclerview.XRecyclerView;
import com.velrefen.R;
import com.velrefen.activity.MainActivity;
import com.velrefen.activity.ReadReportActivity;
import com.velrefen.activity.ShipReportActivity;
import com.velrefen.stubserver.State;
import com.velrefen.util.DateUtil;

import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** D1 the ship reports: paging, pull to refresh, today's, the ship and type filters, the empty view. */
@RunWith(RobolectricTestRunner.class)
public class ShipReportTest extends VoyageTestBase {

    /**
     * Ids continue from the list size so they stay distinct. Each further report is an hour (3600
     * seconds) older than the one before, counting back from posttime.
     */
    private void addReports(int count, String mmsi, String tempId, long posttime) {
        synchronized (server.state()) {
            for (int i = 0; i < count; i++) {
                State.Report r = new State.Report();
                r.id = "39" + server.state().reports.size();
                r.tempId = tempId;
                r.mmsi = mmsi;
                r.posttime = String.valueOf(posttime - i * 3600);
                server.state().reports.add(r);
            }
        }
    }

    @Test
    public void allReportsComeTenAPageAndPullingReloadsTheFirst() {
        // Eight reports three days old plus the five already there make thirteen, which is a page
        // of ten and then three.
        addReports(8, "412000001", "12", System.currentTimeMillis() / 1000 - 3 * 86400);
        MainActivity main = workTab();
        main.findViewById(R.id.ll_s_report).performClick();
        ShipReportActivity reports = next(main, ShipReportActivity.class);
        XRecyclerView list = reports.findViewById(R.id.report_recyclerview);
        waitUntil(() -> rows(list) == 10);
        // The filters for ship, type and start time are all empty on the first page.
        assertEquals(Arrays.asList("1001", "1", "10", "", "", ""), last("800001"));
        assertTrue(texts(list.getChildAt(0)).startsWith("Noon report（Ocean Star)|"));

        scrollToEnd(list);
        waitUntil(() -> rows(list) == 13);
        // Reaching the end asks for page 2.
        assertEquals("2", last("800001").get(1));
        // three rows were the last page: the end of the list asks no more
        scrollToEnd(list);
        assertEquals(2, server.requests("800001").size());

        // refresh goes back to page 1 and replaces the thirteen rows with ten.
        list.refresh();
        waitUntil(() -> server.requests("800001").size() == 3 && rows(list) == 10);
        assertEquals("1", last("800001").get(1));
    }

    @Test
    public void todaysReportsNarrowByShipAndTypeDownToTheEmptyView() {
        // One Coral Bay report posted now, so today's list has a row left to narrow down to.
        addReports(1, "412000003", "11", System.currentTimeMillis() / 1000);
        MainActivity main = workTab();
        // rl_s_report opens the list limited by start time, and the sixth parameter equals
        // DateUtil.getMorningTime.
        main.findViewById(R.id.rl_s_report).performClick();
        ShipReportActivity reports = next(main, ShipReportActivity.class);
        XRecyclerView list = reports.findViewById(R.id.report_recyclerview);
        waitUntil(() -> server.requests("800001").size() == 1 && rows(list) > 0);
        String morning = String.valueOf(DateUtil.getMorningTime());
        assertEquals(morning, last("800001").get(5));

        reports.findViewById(R.id.ll_ship).performClick();
        waitUntil(() -> server.requests("800305").size() == 1 && popupRows().contains("Coral Bay"));
        // The ship popup is filled from 800305, with the check mark on All. Row 3 is therefore
        // Coral Bay.
        assertEquals("All|✓|Ocean Star|Sea Pearl|Coral Bay|", popupRows());
        tapPopupRow(3);
        // Only the new Coral Bay report falls in today's range, so one row remains.
        waitUntil(() -> server.requests("800001").size() == 2 && rows(list) == 1);
        assertEquals(Arrays.asList("1001", "1", "10", "412000003", "", morning), last("800001"));
        assertEquals("Coral Bay", ((android.widget.TextView) reports.findViewById(R.id.txt_ship)).getText().toString());

        pause();
        reports.findViewById(R.id.ll_state).performClick();
        // The type popup is filled from the same 800002 request that the report page uses.
        waitUntil(() -> server.requests("800002").size() == 1 && popupRows().contains("Arrival report"));
        assertEquals(Arrays.asList("1001", "10"), last("800002"));
        tapPopupRow(3);
        waitUntil(() -> server.requests("800001").size() == 3 && rows(list) == 0);
        // Type row 3 sends 3, and today's Coral Bay report does not match it, so the empty view
        // shows.
        assertEquals("3", last("800001").get(4));
        assertEquals("Nothing found|", texts(reports.findViewById(R.id.activity_none_ship)));
    }

    @Test
    public void aReportScreenOpenedWithoutItsReportOnlySaysSo() {
        // Started without the extras a report needs, the screen only toasts and makes no 800003
        // request.
        Robolectric.buildActivity(ReadReportActivity.class).setup();
        assertEquals("Could not open the report", toast());
        assertTrue(server.requests("800003").isEmpty());
    }

    @Test
    public void tappingAReportShowsItsTemplateFilledWithItsValues() {
        MainActivity main = workTab();
        main.findViewById(R.id.ll_s_report).performClick();
        ShipReportActivity reports = next(main, ShipReportActivity.class);
        XRecyclerView list = reports.findViewById(R.id.report_recyclerview);
        waitUntil(() -> rows(list) == 5);
        pause();
        list.getChildAt(0).performClick();
        ReadReportActivity report = next(reports, ReadReportActivity.class);
        View form = report.findViewById(R.id.write_report_view);
        waitUntil(() -> server.requests("800004").size() == 1 && texts(form).contains("Wang Hai"));
        // 800003 fetches template 11 and 800004 the values of report 3001, both with the version
        // 2.1.4.
        assertEquals(Arrays.asList("1001", "11", "2.1.4", "0", "1"), last("800003"));
        assertEquals(Arrays.asList("1001", "3001", "0", "2.1.4", "0", "1"), last("800004"));
        String time;
        synchronized (server.state()) {
            // The expected time is made from the server's stored value 101 with the same DateUtil
            // call and format as the form uses.
            time = DateUtil.getDate2UTCTime2(server.state().report("3001").values.get("101"), "yyyy-MM-dd HH:mm");
        }
        // Each field shows its label and then its value, and the position has two-decimal minutes.
        assertEquals("Noon report|Report time|" + time + "|Longitude|30°51.00′N 122°27.00′E|Speed(kn)|12.5|Course(deg)|135"
                + "|Weather|Moderate|Remarks|Moderate swell from the north east.|Master|Wang Hai|",
                texts(report.getWindow().getDecorView()));
        // the read-only position field opens no dialog
        assertFalse(form.findViewById(R.id.parent).isEnabled());
    }
}
