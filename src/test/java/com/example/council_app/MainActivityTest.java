/*
 * Exercises the search screen against the test server. It covers the boards loading behind a
 * progress dialog and the radio group switching between the enrollment and Class X panels. It also
 * covers the date picker round trip, both kinds of search, and the error paths for empty fields,
 * an unmatched record and an unreachable server.
 */
package com.example.council_app;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.RadioGroup;
import android.widget.Spinner;
import android.widget.TextView;

import java.util.Calendar;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

public class MainActivityTest extends AppTestBase {

    @Test
    public void startLoadsTheBoardsBehindTheLoader() throws Exception {
        MainActivity main = openSearch();
        assertEquals(View.VISIBLE, main.findViewById(R.id.ll_enrollment).getVisibility());
        assertEquals(View.GONE, main.findViewById(R.id.ll_xdetail).getVisibility());
        Spinner boards = main.findViewById(R.id.spinner_board);
        // Three boards come from the data. The first, SEB, is selected by default; getSelectedItem
        // gives its code, while the row view shows its name.
        assertEquals(3, boards.getCount());
        assertEquals("SEB", boards.getSelectedItem());
        assertEquals("State Education Board", ((TextView) boards.getAdapter().getView(0, null, boards)).getText().toString());
        // The latest dialog is the loader, since no other dialog has appeared yet, and it must be
        // dismissed once the boards arrive.
        assertFalse("the loader closes", ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void radioGroupSwitchesThePanels() throws Exception {
        MainActivity main = openSearch();
        RadioGroup mode = main.findViewById(R.id.rg_detailMode);
        // check calls the group's listener at once, so the panels switch without idling the
        // looper.
        mode.check(R.id.radioButton_xDetail);
        assertEquals(View.GONE, main.findViewById(R.id.ll_enrollment).getVisibility());
        assertEquals(View.VISIBLE, main.findViewById(R.id.ll_xdetail).getVisibility());
        mode.check(R.id.radioButton_enrollNum);
        assertEquals(View.VISIBLE, main.findViewById(R.id.ll_enrollment).getVisibility());
        assertEquals(View.GONE, main.findViewById(R.id.ll_xdetail).getVisibility());
    }

    @Test
    public void datePickerWritesTheDateAndOpensAtItAgain() throws Exception {
        MainActivity main = openSearch();
        EditText dob = main.findViewById(R.id.editText_eDOB);
        dob.performClick();
        DatePicker picker = ((DatePickerDialog) ShadowDialog.getLatestDialog()).getDatePicker();
        // With the field still empty, the picker opens fifteen years before the current year, so
        // this expectation follows the clock.
        assertEquals(Calendar.getInstance().get(Calendar.YEAR) - 15, picker.getYear());
        // DatePicker months are zero-based: 2 is March, which the field shows as 03 in 14/03/2008.
        picker.updateDate(2008, 2, 14);
        ((DatePickerDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(getMainLooper()).idle();
        // trim drops the space the picker appends after the date.
        assertEquals("14/03/2008", dob.getText().toString().trim());

        // Reopening starts the picker at the date already in the field rather than at the default
        // year.
        dob.performClick();
        picker = ((DatePickerDialog) ShadowDialog.getLatestDialog()).getDatePicker();
        assertEquals(2008, picker.getYear());
        assertEquals(2, picker.getMonth());
        assertEquals(14, picker.getDayOfMonth());
    }

    @Test
    public void enrollmentNumberAndBirthDateFindTheStudent() throws Exception {
        Intent intent = findStudent("4321", "14/03/2008");
        assertEquals(StudentActivity.class.getName(), intent.getComponent().getClassName());
        // The found record travels as a JSON string extra named student, which the later screens
        // read.
        assertEquals("Asha Devi", new JSONObject(intent.getStringExtra("student")).getString("Name"));
    }

    @Test
    public void classXDetailsFindTheStudent() throws Exception {
        MainActivity main = openSearch();
        ((RadioGroup) main.findViewById(R.id.rg_detailMode)).check(R.id.radioButton_xDetail);
        ((EditText) main.findViewById(R.id.editText_xRollNo)).setText("2002");
        ((EditText) main.findViewById(R.id.editText_xYear)).setText("2023");
        ((Spinner) main.findViewById(R.id.spinner_board)).setSelection(1);
        Intent intent = getDetail(main);
        assertEquals(StudentActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals("Ravi Kumar", new JSONObject(intent.getStringExtra("student")).getString("Name"));
    }

    @Test
    public void searchErrorsAreReported() throws Exception {
        MainActivity main = openSearch();
        // With both fields empty, the toast comes at once, before any request, so no idle is
        // needed.
        main.findViewById(R.id.button_getdetail).performClick();
        assertEquals("Please fill the enrollment number and date of birth", ShadowToast.getTextOfLatestToast());

        ((EditText) main.findViewById(R.id.editText_eNum)).setText("4321");
        ((EditText) main.findViewById(R.id.editText_eDOB)).setText("15/03/2008 ");
        main.findViewById(R.id.button_getdetail).performClick();
        idleUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        assertEquals("No details found for the provided input.",
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        // A failed search starts no StudentActivity.
        assertNull(shadowOf(main).getNextStartedActivity());

        ((RadioGroup) main.findViewById(R.id.rg_detailMode)).check(R.id.radioButton_xDetail);
        // After switching panels, the Class X fields are the ones checked, and they are still
        // empty.
        main.findViewById(R.id.button_getdetail).performClick();
        assertEquals("Please fill the Class X Details", ShadowToast.getTextOfLatestToast());

        server.stop();
        // reset clears the toasts counted so far, so the count below covers only the new screen's
        // start.
        ShadowToast.reset();
        Robolectric.buildActivity(MainActivity.class).setup();
        idleUntil(() -> ShadowToast.getLatestToast() != null);
        // With the server stopped, the board load fails. The count of 1 shows the failure is
        // reported exactly once.
        assertEquals("Unable to reach server", ShadowToast.getTextOfLatestToast());
        assertEquals(1, ShadowToast.shownToastCount());
    }
}
