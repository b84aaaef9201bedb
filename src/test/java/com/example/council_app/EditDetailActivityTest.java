/*
 * Checks the edit form end to end against the test server. The form is reached through the search
 * and record screens and filled from the found record. It reloads electives when the stream
 * changes and validates fields both as they are typed and on submit. A confirmed request that the
 * server keeps then shows as pending and blocks a second edit; a refused one leaves the form open
 * with a retry. The tests rely on records such as enrollment 4321 born 14/03/2008.
 */
package com.example.council_app;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.design.widget.TextInputLayout;
import android.widget.EditText;
import android.widget.RadioGroup;
import android.widget.Spinner;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

public class EditDetailActivityTest extends AppTestBase {

    /** The edit form as the record screen of the found student opens it. */
    static EditDetailActivity openForm(String enrollNo, String dateOfBirth) throws Exception {
        // findStudent opens a fresh search screen on every call, so the form always reflects the
        // server's current state.
        StudentActivity student = start(StudentActivity.class, findStudent(enrollNo, dateOfBirth));
        student.findViewById(R.id.button_editDetail).performClick();
        // The intent the record screen sent is passed on unchanged, so the form gets the same
        // student extra.
        return start(EditDetailActivity.class, shadowOf(student).getNextStartedActivity());
    }

    static Object selected(EditDetailActivity form, int id) {
        // Spinners backed by CodeNameAdapter return a code string. The division and stream
        // spinners return objects that the tests compare through toString.
        return ((Spinner) form.findViewById(id)).getSelectedItem();
    }

    static void type(EditDetailActivity form, int id, String text) {
        ((EditText) form.findViewById(id)).setText(text);
    }

    static CharSequence error(EditDetailActivity form, int id) {
        // getError is null when no error is set, which the tests use to see that a field has
        // become valid.
        return ((TextInputLayout) form.findViewById(id)).getError();
    }

    @Test
    public void formIsFilledFromTheRecord() throws Exception {
        EditDetailActivity form = openForm("4321", "14/03/2008");
        assertEquals("Asha Devi", ((EditText) form.findViewById(R.id.editText_studName)).getText().toString());
        assertEquals("14/03/2008", ((EditText) form.findViewById(R.id.editText_dob)).getText().toString());
        assertEquals("EL-77, 02/05/2024", ((EditText) form.findViewById(R.id.editText_eligno)).getText().toString());
        assertEquals(R.id.radioButton_female, ((RadioGroup) form.findViewById(R.id.rg_gender)).getCheckedRadioButtonId());
        assertEquals(R.id.radioButton_gen, ((RadioGroup) form.findViewById(R.id.rg_category)).getCheckedRadioButtonId());
        // Board, exam, MIL and elective spinners are matched by code, since their getSelectedItem
        // returns the code rather than the shown name.
        assertEquals("SEB", selected(form, R.id.spinner_board));
        assertEquals("HSLC", selected(form, R.id.spinner_exam));
        assertEquals("I", selected(form, R.id.spinner_division).toString());
        assertEquals("Science", selected(form, R.id.spinner_stream).toString());
        assertEquals("MNP", selected(form, R.id.spinner_mil));
        assertEquals("PHY", selected(form, R.id.spinner_e1));
        assertEquals("CHE", selected(form, R.id.spinner_e2));
        assertEquals("BIO", selected(form, R.id.spinner_e3));
        assertEquals("MAT", selected(form, R.id.spinner_e4));
    }

    @Test
    public void streamChangeReloadsTheElectives() throws Exception {
        EditDetailActivity form = openForm("4321", "14/03/2008");
        ((Spinner) form.findViewById(R.id.spinner_stream)).setSelection(0);
        shadowOf(getMainLooper()).idle();
        assertEquals("Setting stream to Arts, Please wait while fetching data.", ShadowToast.getTextOfLatestToast());
        Spinner elective = form.findViewById(R.id.spinner_e1);
        // Counts and selections are read after the reload. e4 showing HIS as well as e1 shows the
        // fourth elective list was refreshed too, not only the first.
        assertEquals(5, elective.getCount());
        assertEquals("HIS", elective.getSelectedItem());
        assertEquals("HIS", selected(form, R.id.spinner_e4));
    }

    @Test
    public void fieldsAreValidatedLiveAndOnSubmit() throws Exception {
        EditDetailActivity form = openForm("4321", "14/03/2008");
        // A blank name is refused, and the error also moves focus to the field, as hasFocus
        // checks.
        type(form, R.id.editText_studName, " ");
        assertEquals("Enter your name", error(form, R.id.input_student_name));
        assertTrue(form.findViewById(R.id.editText_studName).hasFocus());
        // 51 characters get the same error as a blank name, so names are capped below that length.
        type(form, R.id.editText_studName, "A".repeat(51));
        assertEquals("Enter your name", error(form, R.id.input_student_name));
        type(form, R.id.editText_studName, "Asha");
        assertNull(error(form, R.id.input_student_name));
        // Nine digits are refused; the ten-digit number typed later passes.
        type(form, R.id.editText_mobile, "987654321");
        assertEquals("Enter mobile no", error(form, R.id.input_Mobile_No));
        type(form, R.id.editText_email, "asha@example");
        assertEquals("Enter a valid email address", error(form, R.id.input_email));
        // A three-digit year and a year as far ahead as 2999 are both refused with one message.
        type(form, R.id.editText_xYear, "202");
        assertEquals("Enter a valid Class X year", error(form, R.id.input_XYear));
        type(form, R.id.editText_xYear, "2999");
        assertEquals("Enter a valid Class X year", error(form, R.id.input_XYear));

        // Submit stops at the first failing field, in form order, and asks nothing.
        form.findViewById(R.id.button_submit).performClick();
        // The name was fixed above, so mobile is the first invalid field in form order and takes
        // the focus while email and year remain wrong.
        assertTrue(form.findViewById(R.id.editText_mobile).hasFocus());
        type(form, R.id.editText_mobile, "9876543210");
        type(form, R.id.editText_email, "asha@example.com");
        // The second submit proves the order: with mobile and email now valid, the year is where
        // checking stops.
        form.findViewById(R.id.button_submit).performClick();
        assertEquals("Enter a valid Class X year", error(form, R.id.input_XYear));
        // Null means no alert at all has been built in this test, so neither the confirmation nor
        // a result dialog appeared.
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
    }

    /** Confirms the form and waits for the server's answer; gives the result dialog. */
    static AlertDialog submit(EditDetailActivity form) throws Exception {
        form.findViewById(R.id.button_submit).performClick();
        AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Confirm to submit your details for request?", shadowOf(confirm).getMessage().toString());
        confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Waits until a newer alert replaces the confirmation, which happens once the server's
        // answer is handled on the main thread. Comparing by identity keeps the confirmation
        // itself from matching.
        idleUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != confirm);
        AlertDialog result = ShadowAlertDialog.getLatestAlertDialog();
        // Success and failure share this title, so callers tell them apart by message and button
        // text.
        assertEquals("REQUEST RESULT", shadowOf(result).getTitle().toString());
        return result;
    }

    @Test
    public void confirmedRequestIsKeptAndThenPending() throws Exception {
        EditDetailActivity form = openForm("4321", "14/03/2008");
        type(form, R.id.editText_address, "14 Lake Road, Imphal");
        AlertDialog result = submit(form);
        assertTrue(shadowOf(result).getMessage().toString().startsWith("Your request has been successfully submitted."));
        // Closing the success dialog returns to MainActivity, captured as the form's next started
        // activity.
        result.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(getMainLooper()).idle();
        assertEquals(MainActivity.class.getName(), shadowOf(form).getNextStartedActivity().getComponent().getClassName());

        // The same CouncilServer instance still holds the request within this test. A fresh search
        // and record screen therefore show it as pending.
        StudentActivity student = start(StudentActivity.class, findStudent("4321", "14/03/2008"));
        assertEquals("You have a pending request", StudentActivityTest.text(student, R.id.textView_pending));
        student.findViewById(R.id.button_editDetail).performClick();
        assertEquals("You have a pending request, please contact yoour school",
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        // The blocked edit starts no activity, so the form cannot be opened again while the
        // request is pending.
        assertNull(shadowOf(student).getNextStartedActivity());
    }

    @Test
    public void refusedRequestOffersRetry() throws Exception {
        // The record comes from a real search, with only EnrollNo changed to one absent from the
        // data. Every field still passes validation, yet the server refuses the request.
        JSONObject record = new JSONObject(findStudent("4321", "14/03/2008").getStringExtra("student"));
        record.put("EnrollNo", 999999);
        // Started directly with the altered extra, without going through the record screen.
        EditDetailActivity form = start(EditDetailActivity.class,
                new Intent().putExtra("student", record.toString()));
        AlertDialog result = submit(form);
        assertEquals("Sorry! an error occurred at the server.", shadowOf(result).getMessage().toString());
        assertEquals("Retry", result.getButton(DialogInterface.BUTTON_POSITIVE).getText().toString());
        // Retry only dismisses the dialog. No activity starts, so the user stays on the form with
        // its data and can submit again.
        result.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(getMainLooper()).idle();
        assertFalse(result.isShowing());
        assertNull(shadowOf(form).getNextStartedActivity());
    }
}
