/*
 * Shows one student's record from the JSON string passed in the "student" extra: photo, personal
 * details, Class X details and subjects. After filling the views, it asks the server whether an
 * edit request is pending. DisplayDetails fills the views and then calls GetPendingRequest, which
 * can set pendingRequest. The edit button reads that flag and either refuses or opens
 * EditDetailActivity with the same JSON. A failure while reading the fields stops the fill at that
 * point and shows one generic alert, so later fields and the pending check are skipped.
 */
package com.example.council_app;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import java.io.InputStream;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class StudentActivity extends AppCompatActivity {
    private String studentDetail;
    /**
     * Starts false and is only ever set to true, by GetPendingRequest when the reply contains
     * "true". Once set, the edit button refuses for the rest of this activity's life.
     */
    private boolean pendingRequest = false;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_student);
        Button editButton = findViewById(R.id.button_editDetail);
        editButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The flag is already settled when a click can happen, because DisplayDetails
                // calls GetPendingRequest directly during onCreate. If that call failed, the flag
                // stays false and editing is allowed.
                if (pendingRequest) {
                    Utils.alertDialogShow(StudentActivity.this, "You have a pending request, please contact yoour school");
                } else {
                    Intent myIntent = new Intent(getBaseContext(), EditDetailActivity.class);
                    // The JSON is forwarded unchanged, so the edit screen gets the same record
                    // this screen shows.
                    myIntent.putExtra("student", studentDetail);
                    myIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    startActivity(myIntent);
                }
            }
        });
        DisplayDetails();
    }

    void DisplayDetails() {
        try {
            // Kept in a field so the edit button can forward the same JSON later.
            studentDetail = getIntent().getStringExtra("student");

            JSONObject object = new JSONObject(studentDetail);
            //Student Photo
            String photo = object.getString("Photo");

            try {
                // The Photo field holds a JSON array of integers in string form. Each integer is
                // cast to a byte, so 255 becomes -1 with the same bit pattern that BitmapFactory
                // reads.
                JSONArray arr = new JSONArray(photo);
                byte[] photoBytes = new byte[photo.length()];
                for (int i = 0; i < arr.length(); i++) {
                    photoBytes[i] = (byte) arr.getInt(i);
                }
                Bitmap bmp = BitmapFactory.decodeByteArray(photoBytes, 0, photoBytes.length);
                ImageView image = findViewById(R.id.iV_studentPhoto);
                image.setImageBitmap(bmp);
            } catch (JSONException e) {
                Utils.alertDialogShow(this, "Photo could not display.");
            }
            //Overview
            TextView textView_enrollno = findViewById(R.id.textView_enrollno);
            TextView textView_regdno = findViewById(R.id.textView_regdno);
            TextView textView_studName = findViewById(R.id.textView_studName);
            TextView textView_mother = findViewById(R.id.textView_mother);
            TextView textView_father = findViewById(R.id.textView_father);
            TextView textView_address = findViewById(R.id.textView_address);
            TextView textView_dob = findViewById(R.id.textView_dob);
            TextView textView_gender = findViewById(R.id.textView_gender);
            TextView textView_category = findViewById(R.id.textView_category);
            TextView textView_mobileno = findViewById(R.id.textView_mobileno);
            TextView textView_gmobileno = findViewById(R.id.textView_gmobileno);
            TextView textView_email = findViewById(R.id.textView_email);

            //Class X details
            TextView textView_rollno = findViewById(R.id.textView_rollno);
            TextView textView_board = findViewById(R.id.textView_board);
            TextView textView_examname = findViewById(R.id.textView_examname);
            TextView textView_institute = findViewById(R.id.textView_institute);
            TextView textView_division = findViewById(R.id.textView_division);
            TextView textView_xrollno = findViewById(R.id.textView_xrollno);
            TextView textView_eligno = findViewById(R.id.textView_eligno);
            TextView textView_xyear = findViewById(R.id.textView_xyear);

            //Subjects
            TextView textView_stream = findViewById(R.id.textView_stream);
            TextView textView_mil = findViewById(R.id.textView_mil);
            TextView textView_e1 = findViewById(R.id.textView_e1);
            TextView textView_e2 = findViewById(R.id.textView_e2);
            TextView textView_e3 = findViewById(R.id.textView_e3);
            TextView textView_e4 = findViewById(R.id.textView_e4);

            // The enrollment number is zero-padded to six digits, e.g. "123" becomes "000123",
            // shown as "000123 - " followed by XIYear. A non-numeric value throws and jumps to the
            // generic alert.
            String ennum = String.format("%06d",Integer.parseInt(object.getString("EnrollNo")));
            textView_enrollno.setText(ennum + " - " + object.getString("XIYear"));
            // A JSON null RegdNo arrives as the text "null" and is shown as "Not issue" instead of
            // a number and year.
            if(!object.getString("RegdNo").equals("null"))
                textView_regdno.setText(object.getString("RegdNo") + " - " + object.getString("RegdYear"));
            else
                textView_regdno.setText("Not issue");
            textView_studName.setText(object.getString("Name"));
            textView_mother.setText(object.getString("MotherName"));
            textView_father.setText(object.getString("FatherName"));
            textView_address.setText(object.getString("Address"));
            textView_dob.setText(object.getString("DateOfBirth"));
            textView_gender.setText(object.getString("Gender"));
            textView_category.setText(object.getString("Category"));
            textView_mobileno.setText(object.getString("StudentMobile"));
            textView_gmobileno.setText(object.getString("GuardianMobile"));
            textView_email.setText(object.getString("Email"));

            textView_rollno.setText(object.getString("ClassRollNo"));
            textView_board.setText(object.getString("XBoard"));
            textView_examname.setText(object.getString("XExam"));
            textView_institute.setText(object.getString("XInstitute"));
            textView_division.setText(object.getString("Division"));
            textView_xrollno.setText(object.getString("XRollNo"));
            textView_eligno.setText(object.getString("EligibilityNoAndDate"));
            textView_xyear.setText(object.getString("XYear"));

            textView_stream.setText(object.getString("Stream"));
            textView_mil.setText(object.getString("MIL"));
            textView_e1.setText(object.getString("Elective1"));
            textView_e2.setText(object.getString("Elective2"));
            textView_e3.setText(object.getString("Elective3"));
            textView_e4.setText(object.getString("Elective4"));
            // The query uses the unpadded EnrollNo and the DateOfBirth text exactly as received.
            String url = "Services/Students.svc/PendingRequest?en=" + object.getString("EnrollNo") + "&dob=" + object.getString("DateOfBirth");
            GetPendingRequest(url);
        } catch (Exception e) {
            Utils.alertDialogShow(this, "Sorry! An error occurred.");
        }
    }

    /**
     * Called from DisplayDetails during onCreate; it runs ConnectServer's fetch directly rather
     * than in an async task.
     */
    void GetPendingRequest(String url)
    {
        try {
            ConnectServer connectServer = new ConnectServer(url, getApplicationContext());
            InputStream inputStream = connectServer.getData();
            String res = connectServer.convertInputStreamToString(inputStream);
            // A response code of 0 is treated as unreachable, and the pending text is left
            // untouched.
            if (connectServer.responseCode == 0)
                Toast.makeText(getApplicationContext(), "Unable to reach server", Toast.LENGTH_SHORT).show();
            else {
                TextView textView_pending = findViewById(R.id.textView_pending);
                // Any reply containing the substring true counts as pending, e.g. a bare true or
                // an object with a true value.
                if (res.contains("true")) {
                    textView_pending.setText("You have a pending request");
                    pendingRequest = true;
                } else {
                    textView_pending.setText("");
                }
            }
        } catch (Exception e) {
            // A failure here only shows a toast; pendingRequest stays false, so editing remains
            // available.
            Toast.makeText(this, "An error occured at the server", Toast.LENGTH_SHORT).show();
        }
    }
}
