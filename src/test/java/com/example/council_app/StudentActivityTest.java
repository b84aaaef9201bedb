/*
 * Checks the record screen built from a found student's intent. It covers enrollment and
 * registration shown with their years, the photo decoded to a bitmap, and an empty pending label
 * when the server holds no request. It also checks that the edit button passes the very same
 * student extra on to the form.
 */
package com.example.council_app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.widget.ImageView;
import android.widget.TextView;

import org.junit.Test;

public class StudentActivityTest extends AppTestBase {

    static String text(StudentActivity student, int id) {
        return ((TextView) student.findViewById(id)).getText().toString();
    }

    @Test
    public void recordShowsAndOpensTheEditForm() throws Exception {
        Intent found = findStudent("4321", "14/03/2008");
        StudentActivity student = start(StudentActivity.class, found);
        // The enrollment number is zero-padded to six digits, so 4321 shows as 004321, followed by
        // its year.
        assertEquals("004321 - 2024", text(student, R.id.textView_enrollno));
        assertEquals("R1021 - 2025", text(student, R.id.textView_regdno));
        assertEquals("Asha Devi", text(student, R.id.textView_studName));
        assertEquals("14/03/2008", text(student, R.id.textView_dob));
        assertEquals("SEB", text(student, R.id.textView_board));
        assertEquals("1001", text(student, R.id.textView_xrollno));
        assertEquals("MAT", text(student, R.id.textView_e4));
        assertEquals("", text(student, R.id.textView_pending));
        // The cast fails unless the image view holds a BitmapDrawable, so this also checks how the
        // photo was set.
        BitmapDrawable photo = (BitmapDrawable) ((ImageView) student.findViewById(R.id.iV_studentPhoto)).getDrawable();
        assertNotNull(photo.getBitmap());

        student.findViewById(R.id.button_editDetail).performClick();
        Intent edit = shadowOf(student).getNextStartedActivity();
        assertEquals(EditDetailActivity.class.getName(), edit.getComponent().getClassName());
        // The extra is compared as a string, so the record reaches the form unchanged, not
        // rebuilt.
        assertEquals(found.getStringExtra("student"), edit.getStringExtra("student"));
    }

    @Test
    public void missingRegistrationShowsNotIssued() throws Exception {
        StudentActivity student = start(StudentActivity.class, findStudent("57", "02/11/2007"));
        assertEquals("000057 - 2023", text(student, R.id.textView_enrollno));
        // A record with no registration shows this fixed text in place of the number and year.
        assertEquals("Not issue", text(student, R.id.textView_regdno));
    }
}
