/*
 * Hosts a LocationView in a bare Activity, opens its position dialog and drives the degree and
 * minute fields as a user would. It checks the values the fields keep and the toast that rl_start
 * raises for each bad position. field clears a field and types into it one character at a time.
 * confirm calls pause, clicks rl_start and returns the latest toast from VoyageTestBase.
 */
package com.velrefen.voyage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.widget.EditText;
import android.widget.TextView;

import com.velrefen.AppTestBase;
import com.velrefen.R;
import com.velrefen.view.LocationView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/** The position dialog of a report's position field: its limits and checks. */
@RunWith(RobolectricTestRunner.class)
public class ReportDialogTest extends AppTestBase {

    private static EditText field(Dialog dialog, int id, String typed) {
        EditText field = dialog.findViewById(id);
        // Clearing first makes the typed text replace the old value instead of extending it.
        field.setText("");
        // Appending per character passes every keystroke through the field's limits in turn, as
        // typing would, so 95 ends as 90.
        for (char c : typed.toCharArray()) {
            field.append(String.valueOf(c));
        }
        return field;
    }

    private static String confirm(Dialog dialog) {
        pause();
        dialog.findViewById(R.id.rl_start).performClick();
        return VoyageTestBase.toast();
    }

    @Test
    public void degreesAndMinutesStayInRangeAndThePositionIsChecked() {
        Activity host = Robolectric.setupActivity(Activity.class);
        LocationView location = new LocationView(host);
        host.setContentView(location);
        location.findViewById(R.id.parent).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        // With every field empty, the fill-in toast comes before any range check.
        assertEquals("Please fill in the latitude and longitude", confirm(dialog));

        // degrees and minutes are held to 0-90 / 0-180 and 0-59.99 with two decimals
        assertEquals("90", field(dialog, R.id.et_sn_1, "95").getText().toString());
        assertEquals("180", field(dialog, R.id.et_ew_1, "181").getText().toString());
        assertEquals("59.99", field(dialog, R.id.et_sn_2, "75").getText().toString());
        // A third decimal is dropped, so 0.567 ends as 0.56.
        assertEquals("0.56", field(dialog, R.id.et_sn_2, "0.567").getText().toString());
        field(dialog, R.id.et_ew_2, "1");
        // Latitude is 90 degrees plus the 0.56 minutes left in et_sn_2, so the check covers the
        // whole latitude and not each field alone.
        assertEquals("Latitude must not exceed 90°", confirm(dialog));
        field(dialog, R.id.et_sn_1, "48");
        field(dialog, R.id.et_sn_2, "51.5");
        // Latitude is now 48°51.5′, so longitude fails next: 180 degrees plus 1 minute.
        assertEquals("Longitude must not exceed 180°", confirm(dialog));

        field(dialog, R.id.et_ew_1, "2");
        field(dialog, R.id.et_ew_2, "21");
        // btn_n supplies the N in the result, while the E appears without any click.
        dialog.findViewById(R.id.btn_n).performClick();
        confirm(dialog);
        assertFalse(dialog.isShowing());
        // Minutes are written as typed, 51.5 and 21, with no padding to two decimals.
        assertEquals("48°51.5′N 2°21′E", ((TextView) location.findViewById(R.id.content)).getText().toString());
    }

    @Test
    public void aStoredPositionWithALeadingZeroOpensWithTheCursorAtTheEnd() {
        Activity host = Robolectric.setupActivity(Activity.class);
        LocationView location = new LocationView(host);
        host.setContentView(location);
        location.setLonName("Longitude", "12", 12);
        // Latitude 05°30′N is set after the longitude; only its degree field is opened below.
        location.setValue("122°27′E", 12);
        location.setValue("05°30′N", 13);
        location.findViewById(R.id.parent).performClick();
        EditText degrees = ShadowDialog.getLatestDialog().findViewById(R.id.et_sn_1);
        // The leading zero of 05 is dropped, and the cursor sits after the single digit at index
        // 1.
        assertEquals("5", degrees.getText().toString());
        assertEquals(1, degrees.getSelectionStart());
    }
}
