/*
 * Drives SailDetailsActivity screens opened through VoyageListTest to start, end, approve and
 * reject voyage plans. Each test checks the parameters the server recorded for the request and the
 * state label shown afterwards. Row indices follow the order in which the server lists plans, so
 * adding a plan before the list loads shifts the rows below it. Start and end times are set on
 * StartSailDialog's pickers and compared in coarse units, so seconds do not matter.
 */
package com.velrefen.voyage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.view.View;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.TimePicker;

import com.velrefen.R;
import com.velrefen.activity.SailDetailsActivity;
import com.velrefen.activity.StartSailDialog;
import com.velrefen.activity.VoyageManagementActivity;
import com.velrefen.stubserver.State;

import java.util.Arrays;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/** V3 start a voyage, V4 end it, V5 approve or reject a plan. */
@RunWith(RobolectricTestRunner.class)
public class SailActionsTest extends VoyageTestBase {

    /**
     * Returns the first StartSailDialog that is still showing among all dialogs shown so far, or
     * null; the isShowing test skips dialogs dismissed earlier.
     */
    private static StartSailDialog timeDialog() {
        for (Dialog d : ShadowDialog.getShownDialogs()) {
            if (d instanceof StartSailDialog && d.isShowing()) {
                return (StartSailDialog) d;
            }
        }
        return null;
    }

    /**
     * The state label's text with its trailing bar, for example Under way|.
     */
    private static String state(SailDetailsActivity details) {
        return texts(details.findViewById(R.id.txt_type));
    }

    @Test
    public void startingAPlanSendsTheChosenTimeUnlessTheShipIsUnderWay() {
        VoyageManagementActivity voyages = VoyageListTest.voyages();
        // Row 1's ship already has a voyage under way, so starting raises a toast and opens no
        // time dialog.
        SailDetailsActivity busy = VoyageListTest.openPlan(voyages, 1);
        pause();
        busy.findViewById(R.id.rl_start).performClick();
        waitUntil(() -> "This ship already has a voyage under way".equals(toast()));
        // The 800103 check carries the user and the ship's MMSI, 412000001.
        assertEquals(Arrays.asList("1001", "412000001"), last("800103"));
        assertEquals(null, timeDialog());

        SailDetailsActivity details = VoyageListTest.openPlan(voyages, 2);
        pause();
        details.findViewById(R.id.rl_start).performClick();
        // Row 2's ship is free, so the time dialog opens.
        waitUntil(() -> timeDialog() != null);
        StartSailDialog dialog = timeDialog();
        assertEquals("Start voyage|", texts(dialog.findViewById(R.id.txt_dialog_title)));
        ((DatePicker) dialog.findViewById(R.id.date_picker)).updateDate(2030, 2, 14);
        ((TimePicker) dialog.findViewById(R.id.time_picker)).setHour(9);
        ((TimePicker) dialog.findViewById(R.id.time_picker)).setMinute(30);
        pause();
        // Confirming sends 800104 with the user, plan 4003 and the chosen start time.
        dialog.findViewById(R.id.btn_start_sail_y).performClick();
        waitUntil(() -> state(details).equals("Under way|"));
        List<String> sent = last("800104");
        assertEquals(Arrays.asList("1001", "4003"), sent.subList(0, 2));
        // The third parameter is in seconds. Dividing it by 60, and the calendar's milliseconds by
        // 60000, compares whole minutes: 2030-03-14 09:30 local time, since Calendar months count
        // from 0 and 2 is March.
        assertEquals(new GregorianCalendar(2030, 2, 14, 9, 30).getTimeInMillis() / 60000, Long.parseLong(sent.get(2)) / 60);
        // The start time is shown as MM-dd HH:mm, here 03-14 09:30.
        assertEquals("03-14 09:30|", texts(details.findViewById(R.id.txt_time_start)));
        assertEquals(View.VISIBLE, details.findViewById(R.id.rl_end).getVisibility());
        // the list heard of the change and reloaded
        waitUntil(() -> VoyageListTest.states(voyages).startsWith("Under way|Approved, not started|Under way|"));
    }

    @Test
    public void endingAVoyageSendsTheChosenTimeAndFinishesIt() {
        // Row 0 is plan 4001, which is under way, so rl_end is offered and the same dialog class
        // appears with End titles.
        SailDetailsActivity details = VoyageListTest.openPlan(VoyageListTest.voyages(), 0);
        pause();
        details.findViewById(R.id.rl_end).performClick();
        StartSailDialog dialog = timeDialog();
        assertEquals("End voyage|", texts(dialog.findViewById(R.id.txt_dialog_title)));
        assertEquals("End|", texts(dialog.findViewById(R.id.btn_start_sail_y)));
        // Only the date is set, to today. The time picker keeps the value it opened with, so the
        // sent seconds need only lie within 120 of the clock.
        Calendar today = Calendar.getInstance();
        ((DatePicker) dialog.findViewById(R.id.date_picker)).updateDate(today.get(Calendar.YEAR),
                today.get(Calendar.MONTH), today.get(Calendar.DAY_OF_MONTH));
        pause();
        dialog.findViewById(R.id.btn_start_sail_y).performClick();
        waitUntil(() -> state(details).equals("Finished|"));
        List<String> sent = last("800105");
        assertEquals(Arrays.asList("1001", "4001"), sent.subList(0, 2));
        assertTrue(Math.abs(System.currentTimeMillis() / 1000 - Long.parseLong(sent.get(2))) < 120);
        // A finished voyage shows no bottom actions.
        assertEquals(View.GONE, details.findViewById(R.id.rl_bottom).getVisibility());
    }

    /**
     * Clicks the approve or reject button, checks the dialog title, types the opinion and confirms
     * with btn_aud_y.
     */
    private static void decide(SailDetailsActivity details, int button, String title, String opinion) {
        pause();
        details.findViewById(button).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals(title + "|", texts(dialog.findViewById(R.id.txt_dialog_title)));
        ((EditText) dialog.findViewById(R.id.et_dialog)).setText(opinion);
        pause();
        dialog.findViewById(R.id.btn_aud_y).performClick();
    }

    @Test
    public void approvingOrRejectingAPlanSendsTheOpinion() {
        // Plan 4007 with status 0 on MMSI 412000003 is added before the list loads, and it is
        // reached below as row 6.
        synchronized (server.state()) {
            State.VoyagePlan p = new State.VoyagePlan();
            p.id = "4007";
            p.name = "CB-2404 Manila - Hong Kong";
            p.mmsi = "412000003";
            p.status = "0";
            server.state().voyagePlans.add(p);
        }
        VoyageManagementActivity voyages = VoyageListTest.voyages();
        // Row 3 is plan 4004, which awaits an audit, so the audit bar is visible.
        SailDetailsActivity details = VoyageListTest.openPlan(voyages, 3);
        assertEquals(View.VISIBLE, details.findViewById(R.id.ll_waiting_auditing).getVisibility());
        decide(details, R.id.txt_y, "Approve this voyage", "Weather is fine.");
        waitUntil(() -> state(details).equals("Approved, not started|"));
        // 800102 carries the user, the plan, 1 for approve and the opinion.
        assertEquals(Arrays.asList("1001", "4004", "1", "Weather is fine."), last("800102"));
        // The screen now ends with the approver's name, the result and the opinion, then the Start
        // action it offers.
        assertTrue(texts(details.getWindow().getDecorView()).endsWith("|Alice Chen|Approved|Weather is fine.|Start|"));

        SailDetailsActivity other = VoyageListTest.openPlan(voyages, 6);
        decide(other, R.id.txt_n, "Reject this voyage", "Papers missing.");
        waitUntil(() -> state(other).equals("Rejected|"));
        // Rejecting sends 0 in place of 1, and the rejected plan offers no bottom actions.
        assertEquals(Arrays.asList("1001", "4007", "0", "Papers missing."), last("800102"));
        assertEquals(View.GONE, other.findViewById(R.id.rl_bottom).getVisibility());
    }
}
