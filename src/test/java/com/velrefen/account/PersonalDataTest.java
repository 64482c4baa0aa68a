/*
 * Checks the personal data screen and its editors for name, department, duty and mailbox. Each row
 * opens its editor filled with the shown value, a completed edit closes the editor and shows the
 * trimmed text, and blank input is refused with a message. personalData reaches the screen from
 * the personal tab, and text reads any TextView by id. The two loop tests keep parallel arrays
 * indexed by editor, holding the row to tap, the edit field, the complete button and, for saved
 * edits, the row's text view; entries at one index must describe the same editor.
 */
package com.velrefen.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.widget.TextView;

import com.velrefen.R;
import com.velrefen.activity.MainActivity;
import com.velrefen.activity.personal_activity.DepartmentPersonnelActivity;
import com.velrefen.activity.personal_activity.DutyPersonnelActivity;
import com.velrefen.activity.personal_activity.MailboxActivity;
import com.velrefen.activity.personal_activity.NamePersonnelActivity;
import com.velrefen.activity.personal_activity.PersonalDataActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** I2 personal data and its four editors. */
@RunWith(RobolectricTestRunner.class)
public class PersonalDataTest extends AccountTestBase {

    private static String text(Activity screen, int id) {
        // The cast needs the id to name a TextView or a subclass such as EditText, which the
        // editor fields are.
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    private static PersonalDataActivity personalData() {
        MainActivity main = personalTab("13800000001", "alice123");
        main.findViewById(R.id.fragment_personal_data).performClick();
        return next(main, PersonalDataActivity.class);
    }

    @Test
    public void rowsOpenTheirEditorsWithTheShownValues() {
        PersonalDataActivity data = personalData();
        assertEquals("Alice Chen", text(data, R.id.personal_data_name_text));
        assertEquals("Blue Harbor Shipping", text(data, R.id.personal_data_company_text));

        tap(data, R.id.personal_data_name);
        assertEquals("Alice Chen", text(next(data, NamePersonnelActivity.class), R.id.name_activity_edittext));
        tap(data, R.id.personal_data_department);
        assertEquals("Operations", text(next(data, DepartmentPersonnelActivity.class), R.id.department_activity_edittext));
        tap(data, R.id.personal_data_mailbox);
        // The mailbox editor is only checked to open; its filled-in value is not asserted.
        next(data, MailboxActivity.class);
        tap(data, R.id.personal_data_duty);
        DutyPersonnelActivity duty = next(data, DutyPersonnelActivity.class);
        assertEquals("Fleet manager", text(duty, R.id.duty_activity_edittext));

        // The input has spaces at both ends. The duty editor then starts a personal data screen
        // whose duty row must show "Master" without them.
        type(duty, R.id.duty_activity_edittext, " Master ");
        tap(duty, R.id.duty_activity_complete);
        assertTrue(duty.isFinishing());
        assertEquals("Master", text(next(duty, PersonalDataActivity.class), R.id.personal_data_duty_text));
    }

    @Test
    public void anEditedNameDepartmentOrMailboxIsShownOnTheNextVisit() {
        PersonalDataActivity data = personalData();
        int[][] editors = {
                {R.id.personal_data_name, R.id.name_activity_edittext, R.id.name_activity_complete, R.id.personal_data_name_text},
                {R.id.personal_data_department, R.id.department_activity_edittext, R.id.department_activity_complete, R.id.personal_data_department_text},
                {R.id.personal_data_mailbox, R.id.mailbox_activity_edittext, R.id.mailbox_activity_complete, R.id.personal_data_mailbox_text}};
        Class<?>[] classes = {NamePersonnelActivity.class, DepartmentPersonnelActivity.class, MailboxActivity.class};
        for (int i = 0; i < 3; i++) {
            tap(data, editors[i][0]);
            // The cast is unchecked because the array holds Class<?>; it lets next return the
            // editor as a plain Activity.
            @SuppressWarnings("unchecked")
            Activity editor = next(data, (Class<Activity>) classes[i]);
            type(editor, editors[i][1], " Edited " + i + " ");
            tap(editor, editors[i][2]);
            assertTrue(editor.isFinishing());
            // The screen is built from scratch, so the edited value must come from what the app
            // kept after the editor closed, not from the earlier screen's views.
            PersonalDataActivity again = Robolectric.buildActivity(PersonalDataActivity.class).setup().get();
            // For example, " Edited 0 " typed in the name editor must show as "Edited 0".
            assertEquals("Edited " + i, text(again, editors[i][3]));
        }
    }

    @Test
    public void blankFieldsAreRefused() {
        PersonalDataActivity data = personalData();
        int[][] editors = {
                {R.id.personal_data_name, R.id.name_activity_edittext, R.id.name_activity_complete},
                {R.id.personal_data_department, R.id.department_activity_edittext, R.id.department_activity_complete},
                {R.id.personal_data_duty, R.id.duty_activity_edittext, R.id.duty_activity_complete},
                {R.id.personal_data_mailbox, R.id.mailbox_activity_edittext, R.id.mailbox_activity_complete}};
        Class<?>[] classes = {NamePersonnelActivity.class, DepartmentPersonnelActivity.class,
                DutyPersonnelActivity.class, MailboxActivity.class};
        // The messages follow the order of the editors array and are compared character for
        // character with the toast text, punctuation included.
        String[] messages = {"不能为空,请重新填写名字", "不能为空,请重新填写部门", "不能为空,请重新填写职务", "不能为空,请重写填写邮箱"};
        for (int i = 0; i < 4; i++) {
            tap(data, editors[i][0]);
            @SuppressWarnings("unchecked")
            Activity editor = next(data, (Class<Activity>) classes[i]);
            // Input made only of spaces counts as blank, so the check trims before testing for
            // empty.
            type(editor, editors[i][1], "  ");
            tap(editor, editors[i][2]);
            assertEquals(messages[i], toast());
            // The editor stays open after a refused save.
            assertFalse(editor.isFinishing());
        }
    }
}
