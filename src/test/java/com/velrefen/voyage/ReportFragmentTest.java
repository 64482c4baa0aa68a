/*
 * Seeds the user's VoyagePlan rows, attaches ReportFragment to a bare FragmentActivity, and checks
 * which block each plan fills, the 800002 request and the detail screen a block opens. The second
 * test clears the server's templates and waits until no stored plan has a status other than 9. It
 * then changes a plan's status in the database and shows that a pause, stop and start of the host
 * moves the plan into the exec block.
 */
package com.velrefen.voyage;

import static org.junit.Assert.assertEquals;

import android.view.View;
import android.widget.ListAdapter;

import androidx.fragment.app.FragmentActivity;

import com.google.gson.Gson;
import com.velrefen.R;
import com.velrefen.activity.ReportDetailActivity;
import com.velrefen.db.DBHelper;
import com.velrefen.fragment.ReportFragment;
import com.velrefen.model.report.VoyagePlan;
import com.velrefen.view.HorizontalListView;

import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.xutils.common.util.KeyValue;
import org.xutils.db.sqlite.WhereBuilder;
import org.xutils.ex.DbException;

/** V6 the voyage dynamics page (hosted here, as nothing in the app hosts it) and its detail screen. */
@RunWith(RobolectricTestRunner.class)
public class ReportFragmentTest extends VoyageTestBase {

    @Test
    public void storedPlansShowInTheirBlocksAndOpenTheDetailScreen() throws Exception {
        signIn("13800000001", "alice123");
        Gson gson = new Gson();
        // saveBindingId stores both plans. Gson reads the unquoted keys and single quotes, and
        // statuses 1 and 5 decide the block each plan lands in below.
        DBHelper.getDbManager().saveBindingId(Arrays.asList(
                gson.fromJson("{voyageId:'4002',voyageName:'OS-2408',route:'Singapore - Colombo',owner:'Blue Harbor',"
                        + "cargoType:'Steel coils',weight:'52000',status:'1'}", VoyagePlan.class),
                gson.fromJson("{voyageId:'4001',voyageName:'OS-2407',route:'Shanghai - Singapore',owner:'Blue Harbor',"
                        + "cargoType:'Iron ore',weight:'56000',status:'5'}", VoyagePlan.class)));

        FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        ReportFragment fragment = new ReportFragment();
        // commitNow attaches the fragment at once, so its view exists and its loading has begun
        // before the next line.
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commitNow();
        waitUntil(() -> server.requests("800002").size() == 1);
        // The single 800002 request carries the user id and 10.
        assertEquals(Arrays.asList("1001", "10"), last("800002"));

        View page = fragment.getView();
        // Each text in the block ends with a bar, and the status 1 plan reads Ready to start in
        // the plan block.
        assertEquals("Voyage: OS-2408|Ready to start|Route: Singapore - Colombo|Owner: Blue Harbor|Cargo: Steel coils|Weight: 52000|",
                texts(page.findViewById(R.id.fragment_report_plan)));
        // The status 5 plan fills exec_info and reads Berthed.
        assertEquals("Voyage: OS-2407|Berthed|Route: Shanghai - Singapore|Owner: Blue Harbor|Cargo: Iron ore|Weight: 56000|",
                texts(page.findViewById(R.id.fragment_report_exec_info)));
        ListAdapter types = ((HorizontalListView) page.findViewById(R.id.fragment_report_select)).getAdapter();
        // The horizontal selector offers five report types.
        assertEquals(5, types.getCount());

        page.findViewById(R.id.fragment_report_plan).performClick();
        // For the plan that has not started, the detail screen shows the start button and hides
        // the end one.
        ReportDetailActivity detail = next(host, ReportDetailActivity.class);
        assertEquals(View.VISIBLE, detail.findViewById(R.id.voyage_info_none_plan).getVisibility());
        assertEquals(View.VISIBLE, detail.findViewById(R.id.button_start_voyage).getVisibility());
        assertEquals(View.GONE, detail.findViewById(R.id.button_end_voyage).getVisibility());
    }

    @Test
    public void voyagesTheServerNoLongerListsAreDeletedAndAStartedPlanLeavesThePlanBlock() throws Exception {
        signIn("13800000001", "alice123");
        // Server state is changed only while holding its monitor, as every test here does, so the
        // change cannot interleave with a reply being built.
        synchronized (server.state()) {
            server.state().templates.clear();
        }
        DBHelper.getDbManager().saveBindingId(Arrays.asList(new Gson().fromJson(
                "{voyageId:'4002',voyageName:'OS-2408',status:'1'}", VoyagePlan.class)));
        ActivityController<FragmentActivity> host = Robolectric.buildActivity(FragmentActivity.class).setup();
        ReportFragment fragment = new ReportFragment();
        host.get().getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commitNow();
        View plan = fragment.getView().findViewById(R.id.fragment_report_plan);
        // The plan block is visible right after the attach, before the server's answer has been
        // handled.
        assertEquals(View.VISIBLE, plan.getVisibility());
        // With the templates gone, the wait ends once no stored plan has a status other than 9.
        waitUntil(() -> shownVoyages() == 0);

        // Only the database changes here, and the screen keeps the old layout until the lifecycle
        // pass below.
        DBHelper.getDbManager().update(VoyagePlan.class, WhereBuilder.b("voyage_id", "=", "4002"), new KeyValue("status", "5"));
        // Pausing, stopping and starting without destroying the host runs the fragment's start-up
        // path again. The plan now has status 5, so the exec block shows and the plan block hides.
        host.pause().stop().start();
        assertEquals(View.VISIBLE, fragment.getView().findViewById(R.id.fragment_report_exec).getVisibility());
        assertEquals(View.GONE, plan.getVisibility());
    }

    /**
     * Counts plan rows whose status is not 9, and rethrows a DbException as an AssertionError so
     * callers need not declare it.
     */
    private static long shownVoyages() {
        try {
            return DBHelper.getDbManager().selector(VoyagePlan.class).where("status", "!=", "9").count();
        } catch (DbException e) {
            throw new AssertionError(e);
        }
    }
}
