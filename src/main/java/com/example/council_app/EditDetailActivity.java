/*
 * Lets a student edit a stored registration record and send it to a server as an edit request.
 * onCreate binds the views and attaches live validators, then fills the form from a JSON string
 * passed in the launching Intent under "student". While filling, it loads the examination, MIL and
 * elective lists from the server so stored codes can be matched to spinner positions; those lists
 * live in fields shared by the loaders, the lookup helpers and the stream listener. On submit, the
 * validators run in a fixed order and a confirmation dialog appears. EditFormData then builds a
 * JSON payload, SubmitStudentAsync posts it in the background, and a result dialog follows.
 */
package com.example.council_app;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.design.widget.TextInputLayout;
import android.support.v7.app.AppCompatActivity;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Patterns;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Spinner;
import android.widget.Toast;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class EditDetailActivity extends AppCompatActivity {

    /**
     * Bound in ValidationRequirements; DisplayForEdit writes the stored record into these controls
     * and EditFormData reads them back into the payload.
     */
    EditText editText_studName, editText_mother, editText_father, editText_address, editText_dob;

    RadioGroup rg_gender, rg_category;

    EditText editText_mobile, editText_gmobile, editText_email;

    EditText editText_rollno;

    /**
     * The board spinner gets its adapter in DisplayForEdit from MainActivity.boards; the exam
     * spinner gets its adapter only when GetExaminations succeeds.
     */
    Spinner spinner_board, spinner_exam;

    EditText editText_institute;

    /**
     * Selected purely by position, so its entries must come from the layout in the order the
     * division mapping in DisplayForEdit assumes.
     */
    Spinner spinner_division;

    EditText editText_xRollNo, editText_eligno;

    EditText editText_xYear;

    /**
     * The stream spinner decides which subjects GetSubjects loads into the four elective spinners;
     * spinner_mil is filled separately by GetMIL.
     */
    Spinner spinner_stream, spinner_mil, spinner_e1, spinner_e2, spinner_e3, spinner_e4;

    /**
     * Starts false; the stream listener flips it on the first selection event and skips that
     * event, so only later user changes reload subjects.
     */
    private boolean streamSpinnerInitialized;
    /**
     * Elective subjects for the current stream; GetSubjects clears and refills it, all four
     * elective spinners share it, and GetOfferedSubject searches it.
     */
    private List<Subject> subjects = new ArrayList<>();
    /**
     * MIL subjects filled once by GetMIL and searched by GetOfferedSubjectMIL.
     */
    private List<Subject> subjectsMIL = new ArrayList<>();
    /**
     * Filled by GetExaminations and searched by GetAppliedExam, so it is empty until that call
     * succeeds.
     */
    private List<Exam> exams = new ArrayList<>();

    /**
     * Wrappers that show the validators' error messages under their matching text fields.
     */
    private TextInputLayout input_student_name, input_mother_name, input_father_name, input_address_name, input_Mobile_No, input_GMobile_No, input_email, input_RollNo, input_Institute, input_ClassX_RollNo, input_Eligibility_No, input_XYear;

    /**
     * Modal progress dialog shown for the whole duration of the submit request.
     */
    private Dialog loader;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_edit_detail);

        // Views must be bound before DisplayForEdit writes to them. The watchers are attached here
        // first, so each setText during filling also runs that field's validator, and invalid
        // stored values show errors at once.
        ValidationRequirements();

        DisplayForEdit();

        // The loader is built after the form is filled. It cannot be dismissed by touch or back;
        // in the shown code only onPostExecute closes it.
        loader = new Dialog(this);
        loader.setContentView(R.layout.dialog_loading);
        loader.setTitle("Loader");
        // Full screen width by 15% of screen height; e.g. a 2000-pixel-tall display gives a
        // 300-pixel-high dialog, and the int cast drops any fraction.
        int width = getResources().getDisplayMetrics().widthPixels;
        int height = (int) (getResources().getDisplayMetrics().heightPixels * 0.15);
        loader.getWindow().setLayout(width, height);
        loader.setCanceledOnTouchOutside(false);
        loader.setCancelable(false);

        Button btn_submit = findViewById(R.id.button_submit);
        btn_submit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Nothing is sent from here directly; SubmitRequest validates first and asks for
                // confirmation.
                SubmitRequest();
            }
        });
    }

    /**
     * Binds every view field, then attaches a MyTextWatcher to eleven of the text fields.
     * editText_dob and editText_eligno get no watcher and are not validated anywhere in this
     * class.
     */
    void ValidationRequirements() {
        input_student_name = findViewById(R.id.input_student_name);
        input_mother_name = findViewById(R.id.input_mother_name);
        input_father_name = findViewById(R.id.input_father_name);
        input_address_name = findViewById(R.id.input_address_name);
        input_Mobile_No = findViewById(R.id.input_Mobile_No);
        input_GMobile_No = findViewById(R.id.input_GMobile_No);
        input_email = findViewById(R.id.input_email);
        input_RollNo = findViewById(R.id.input_RollNo);
        input_Institute = findViewById(R.id.input_Institute);
        input_ClassX_RollNo = findViewById(R.id.input_ClassX_RollNo);
        input_Eligibility_No = findViewById(R.id.input_Eligibility_No);
        input_XYear = findViewById(R.id.input_XYear);

        editText_studName = findViewById(R.id.editText_studName);
        editText_mother = findViewById(R.id.editText_mother);
        editText_father = findViewById(R.id.editText_father);
        editText_address = findViewById(R.id.editText_address);
        editText_dob = findViewById(R.id.editText_dob);

        rg_gender = findViewById(R.id.rg_gender);
        rg_category = findViewById(R.id.rg_category);

        editText_mobile = findViewById(R.id.editText_mobile);
        editText_gmobile = findViewById(R.id.editText_gmobile);
        editText_email = findViewById(R.id.editText_email);
        editText_rollno = findViewById(R.id.editText_rollno);
        spinner_board = findViewById(R.id.spinner_board);
        spinner_exam = findViewById(R.id.spinner_exam);

        editText_institute = findViewById(R.id.editText_institute);
        spinner_division = findViewById(R.id.spinner_division);
        editText_xRollNo = findViewById(R.id.editText_xRollNo);
        editText_eligno = findViewById(R.id.editText_eligno);
        editText_xYear = findViewById(R.id.editText_xYear);

        spinner_stream = findViewById(R.id.spinner_stream);
        spinner_mil = findViewById(R.id.spinner_mil);
        spinner_e1 = findViewById(R.id.spinner_e1);
        spinner_e2 = findViewById(R.id.spinner_e2);
        spinner_e3 = findViewById(R.id.spinner_e3);
        spinner_e4 = findViewById(R.id.spinner_e4);

        editText_studName.addTextChangedListener(new MyTextWatcher(editText_studName));
        editText_mother.addTextChangedListener(new MyTextWatcher(editText_mother));
        editText_father.addTextChangedListener(new MyTextWatcher(editText_father));
        editText_address.addTextChangedListener(new MyTextWatcher(editText_address));
        editText_mobile.addTextChangedListener(new MyTextWatcher(editText_mobile));
        editText_gmobile.addTextChangedListener(new MyTextWatcher(editText_gmobile));
        editText_email.addTextChangedListener(new MyTextWatcher(editText_email));
        editText_rollno.addTextChangedListener(new MyTextWatcher(editText_rollno));
        editText_institute.addTextChangedListener(new MyTextWatcher(editText_institute));
        editText_xRollNo.addTextChangedListener(new MyTextWatcher(editText_xRollNo));
        editText_xYear.addTextChangedListener(new MyTextWatcher(editText_xYear));
    }

    /**
     * Parses the Intent extra as a JSONObject and copies each stored value into its control. A
     * missing key or bad JSON throws a JSONException, which ends filling at that point with a
     * toast and leaves every later control at its layout default.
     */
    void DisplayForEdit() {
        try {
            String res = getIntent().getStringExtra("student");
            final JSONObject object = new JSONObject(res);

            editText_studName.setText(object.getString("Name"));
            editText_mother.setText(object.getString("MotherName"));
            editText_father.setText(object.getString("FatherName"));
            editText_address.setText(object.getString("Address"));
            editText_dob.setText(object.getString("DateOfBirth"));

            // Only the exact code "M" selects male; any other value, including lower case "m",
            // selects female.
            if(object.getString("Gender").equals("M"))
                rg_gender.check(R.id.radioButton_male);
            else
                rg_gender.check(R.id.radioButton_female);

            // GEN, SC and ST select their own buttons; every other code, not only OBC, falls
            // through to the OBC button.
            if(object.getString("Category").equals("GEN"))
                rg_category.check(R.id.radioButton_gen);
            else if(object.getString("Category").equals("SC"))
                rg_category.check(R.id.radioButton_sc);
            else if(object.getString("Category").equals("ST"))
                rg_category.check(R.id.radioButton_st);
            else
                rg_category.check(R.id.radioButton_obc);

            editText_mobile.setText(object.getString("StudentMobile"));
            editText_gmobile.setText(object.getString("GuardianMobile"));
            editText_email.setText(object.getString("Email"));
            editText_rollno.setText(object.getString("ClassRollNo"));

            // The adapter must be set before setSelection, because the selection index refers to
            // the adapter's items.
            BoardAdapter boardAdapter = new BoardAdapter(MainActivity.boards, this);
            spinner_board.setAdapter(boardAdapter);

            // The stored code is trimmed before matching. If no board has that code,
            // GetAppliedBoard returns null and the selection index comes from indexOf(null).
            Board board = GetAppliedBoard(object.getString("XBoard").trim());
            spinner_board.setSelection(MainActivity.boards.indexOf(board));

            // GetExaminations must run first: it fills the exams list that GetAppliedExam scans
            // and attaches the exam spinner's adapter.
            GetExaminations();
            Exam exam = GetAppliedExam(object.getString("XExam").trim());
            spinner_exam.setSelection(exams.indexOf(exam));
            editText_institute.setText(object.getString("XInstitute"));
            // Division maps by position: "I" to 0, "II" to 1, and any other value to 2.
            if(object.getString("Division").trim().equals("I"))
                spinner_division.setSelection(0);
            else if(object.getString("Division").trim().equals("II"))
                spinner_division.setSelection(1);
            else
                spinner_division.setSelection(2);

            editText_xYear.setText(object.getString("XYear"));
            editText_xRollNo.setText(object.getString("XRollNo"));
            editText_eligno.setText(object.getString("EligibilityNoAndDate"));

            // The stored stream is selected before the listener below is attached. Codes map A to
            // 0, C to 1 and anything else to 2, matching the name switches in the listener and in
            // EditFormData.
            if(object.getString("Stream").trim().equals("A"))
                spinner_stream.setSelection(0);
            else if(object.getString("Stream").trim().equals("C"))
                spinner_stream.setSelection(1);
            else
                spinner_stream.setSelection(2);

            // Reloads the elective lists whenever the user picks another stream, converting the
            // displayed name to the one-letter code the subjects service is queried with.
            spinner_stream.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> parent, View view, int pos, long id) {
                    String streamName = parent.getItemAtPosition(pos).toString();
                    // Ignore the first selection event, fired while the form is being populated
                    if (!streamSpinnerInitialized) {
                        // The flag is never reset, so only the first callback in the activity's
                        // lifetime is skipped.
                        streamSpinnerInitialized = true;
                        return;
                    }
                    Toast.makeText(getApplicationContext(), "Setting stream to " + streamName + ", Please wait while fetching data.", Toast.LENGTH_LONG).show();

                    // A name matching none of the three cases is passed to GetSubjects unchanged.
                    switch (streamName){
                        case "Arts":
                            streamName = "A";
                            break;
                        case "Commerce":
                            streamName = "C";
                            break;
                        case "Science":
                            streamName = "S";
                            break;
                    }

                    // This replaces the electives list and resets all four elective spinners to
                    // position 0, so earlier elective choices are discarded.
                    GetSubjects(streamName);
                }

                @Override
                public void onNothingSelected(AdapterView<?> parent) {
                    return;
                }
            });

            // Must run before GetOfferedSubjectMIL below, which searches the subjectsMIL list this
            // call fills.
            GetMIL();

            // Electives for the stored stream are loaded here directly, not through the listener.
            // This must precede the elective selections below, because GetSubjects resets every
            // elective spinner to 0.
            GetSubjects(object.getString("Stream").trim());

            Subject subSelected = GetOfferedSubjectMIL(object.getString("MIL").trim());
            spinner_mil.setSelection(subjectsMIL.indexOf(subSelected));

            // Each elective code is looked up in the same subjects list; an unmatched code yields
            // null.
            subSelected = GetOfferedSubject(object.getString("Elective1").trim());
            spinner_e1.setSelection(subjects.indexOf(subSelected));

            subSelected = GetOfferedSubject(object.getString("Elective2").trim());
            spinner_e2.setSelection(subjects.indexOf(subSelected));

            subSelected = GetOfferedSubject(object.getString("Elective3").trim());
            spinner_e3.setSelection(subjects.indexOf(subSelected));

            subSelected = GetOfferedSubject(object.getString("Elective4").trim());
            spinner_e4.setSelection(subjects.indexOf(subSelected));

        } catch (Exception e) {
            Toast.makeText(this, "An unknown error occured", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Linear scan of the shared MainActivity.boards list by exact code match; returns the first
     * match, or null if none matches.
     */
    Board GetAppliedBoard(String boardCode) {
        for (Board bd: MainActivity.boards
             ) {
            if(bd.getCode().equals(boardCode))
                return bd;
        }
        return null;
    }

    /**
     * Scans exams the same way; it finds nothing until GetExaminations has filled the list.
     */
    Exam GetAppliedExam(String examCode) {
        for (Exam exam: exams
                ) {
            if(exam.getCode().equals(examCode))
                return exam;
        }
        return null;
    }

    /**
     * Same exact-code scan over the MIL list.
     */
    Subject GetOfferedSubjectMIL(String subjectCode) {
        for (Subject sub: subjectsMIL
                ) {
            if(sub.getCode().equals(subjectCode))
                return sub;
        }
        return null;
    }

    /**
     * Same exact-code scan over the current stream's electives.
     */
    Subject GetOfferedSubject(String subjectCode) {
        for (Subject sub: subjects
                ) {
            if(sub.getCode().equals(subjectCode))
                return sub;
        }
        return null;
    }

    /**
     * Fetches all examinations by calling ConnectServer directly on the calling thread, which is
     * the UI thread during onCreate. A response code of 0 is treated as unreachable and leaves
     * exams and the spinner adapter untouched. Otherwise the list is rebuilt from
     * ExamCode/ExamName pairs. Errors are caught and only toasted, so DisplayForEdit carries on
     * with its remaining fields.
     */
    void GetExaminations() {
        try {
            ConnectServer connectServer = new ConnectServer("Services/COHSEM.svc/GetAllExaminations", getApplicationContext());
            InputStream inputStream = connectServer.getData();
            String res = connectServer.convertInputStreamToString(inputStream);
            if (connectServer.responseCode == 0) {
                Toast.makeText(getApplicationContext(), "Unable to reach server", Toast.LENGTH_SHORT).show();
            } else {
                JSONArray arrayExams = new JSONArray(res);
                // Cleared before refilling so that a repeated call does not append duplicate
                // entries.
                exams.clear();
                for (int i = 0; i < arrayExams.length(); i++) {
                    JSONObject obj = arrayExams.getJSONObject(i);
                    exams.add(new Exam(obj.getString("ExamCode"), obj.getString("ExamName")));
                }
                ExamAdapter adapter = new ExamAdapter(exams,this);
                spinner_exam.setAdapter(adapter);
            }
        } catch (Exception ex) {
            Toast.makeText(this, "An error occured at the server", Toast.LENGTH_SHORT).show();
            return;
        }
    }

    /**
     * Loads the MIL subject list with the same flow and error handling as GetExaminations and
     * attaches it to spinner_mil.
     */
    void GetMIL() {
        try {
            ConnectServer connectServer = new ConnectServer("Services/COHSEM.svc/GetAllMIL", getApplicationContext());
            InputStream inputStream = connectServer.getData();
            String res = connectServer.convertInputStreamToString(inputStream);
            if (connectServer.responseCode == 0) {
                Toast.makeText(getApplicationContext(), "Unable to reach server", Toast.LENGTH_SHORT).show();
            } else {
                JSONArray arraySubjects = new JSONArray(res);
                subjectsMIL.clear();
                for (int i = 0; i < arraySubjects.length(); i++) {
                    JSONObject obj = arraySubjects.getJSONObject(i);
                    subjectsMIL.add(new Subject(obj.getString("SubjectCode"), obj.getString("SubjectName")));
                }
                SubjectAdapter adapter = new SubjectAdapter(subjectsMIL,this);
                spinner_mil.setAdapter(adapter);
            }
        } catch (Exception ex) {
            Toast.makeText(this, "An error occured at the server", Toast.LENGTH_SHORT).show();
            return;
        }
    }

    /**
     * Loads electives for one stream code. It is called both while the form is filled and from the
     * stream listener. The code is appended to the query string as is, e.g. "A" gives
     * ...GetSubjectsByStream?stream=A.
     */
    void GetSubjects(String stream) {
        try {
            ConnectServer connectServer = new ConnectServer("Services/COHSEM.svc/GetSubjectsByStream?stream=" + stream, getApplicationContext());
            InputStream inputStream = connectServer.getData();
            String res = connectServer.convertInputStreamToString(inputStream);
            if (connectServer.responseCode == 0) {
                Toast.makeText(getApplicationContext(), "Unable to reach server", Toast.LENGTH_SHORT).show();
            } else {
                JSONArray arraySubjects = new JSONArray(res);
                // The list object is reused, not replaced, so anything holding a reference to
                // subjects sees the new contents.
                subjects.clear();
                for (int i = 0; i < arraySubjects.length(); i++) {
                    JSONObject obj = arraySubjects.getJSONObject(i);
                    subjects.add(new Subject(obj.getString("SubjectCode"), obj.getString("SubjectName")));
                }
                // One adapter over one list serves all four elective spinners, so they always
                // offer identical choices.
                SubjectAdapter adapter = new SubjectAdapter(subjects,this);
                spinner_e1.setAdapter(adapter);
                spinner_e2.setAdapter(adapter);
                spinner_e3.setAdapter(adapter);
                spinner_e4.setAdapter(adapter);
                // Every elective spinner returns to the first subject; callers that want stored
                // choices must set them after this.
                spinner_e1.setSelection(0);
                spinner_e2.setSelection(0);
                spinner_e3.setSelection(0);
                spinner_e4.setSelection(0);
            }
        } catch (Exception ex) {
            Toast.makeText(this, "An error occured at the server", Toast.LENGTH_SHORT).show();
            return;
        }
    }

    /**
     * Builds the request payload from the current form state. Any exception shows a toast, but the
     * partly filled object is still returned.
     */
    private JSONObject EditFormData() {
        String streamCode = "";
        JSONObject object = new JSONObject();
        try {
            // collect data from the fields entered by the user
            String res = getIntent().getStringExtra("student");
            // EnrollNo, SchoolId and XIYear cannot be edited on this screen, so they are copied
            // unchanged from the original record to identify it.
            JSONObject studObject = new JSONObject(res);
            object.put("EnrollNo", studObject.getString("EnrollNo"));
            object.put("SchoolId", studObject.getString("SchoolId"));
            object.put("XIYear", studObject.getString("XIYear"));

            object.put("Name", editText_studName.getText().toString().trim());
            object.put("MotherName", editText_mother.getText().toString().trim());
            object.put("FatherName", editText_father.getText().toString().trim());
            object.put("Address", editText_address.getText().toString().trim());
            object.put("DateOfBirth", editText_dob.getText().toString().trim());

            // The checked button is looked up by id and its label decides the code: text "Male"
            // gives M, any other label gives F. DisplayForEdit instead picks the button by id from
            // the code.
            int selectedId = rg_gender.getCheckedRadioButtonId();
            RadioButton radioButton = findViewById(selectedId);
            String gen = "M";
            if(radioButton.getText().equals("Male")){
                gen = "M";
            }
            else
                gen = "F";
            object.put("Gender", gen);

            selectedId = rg_category.getCheckedRadioButtonId();
            radioButton = findViewById(selectedId);
            // The category button's label text is sent as is; unlike gender, it is not converted
            // to a code here.
            object.put("Category", radioButton.getText());

            object.put("StudentMobile", editText_mobile.getText().toString().trim());
            object.put("GuardianMobile", editText_gmobile.getText().toString().trim());
            object.put("Email", editText_email.getText().toString().trim());
            object.put("ClassRollNo", editText_rollno.getText().toString().trim());
            // Spinner values are put in as the selected item objects returned by each adapter, not
            // as codes extracted from them.
            object.put("XBoard", spinner_board.getSelectedItem());
            object.put("XExam", spinner_exam.getSelectedItem());
            object.put("XInstitute", editText_institute.getText().toString().trim());
            object.put("Division", spinner_division.getSelectedItem());
            object.put("XYear", editText_xYear.getText().toString().trim());
            object.put("XRollNo", editText_xRollNo.getText().toString().trim());
            object.put("EligibilityNoAndDate", editText_eligno.getText().toString().trim());

            // The displayed stream name is mapped back to its code; streamCode stays empty if the
            // name matches none of the three cases.
            String streamName = spinner_stream.getSelectedItem().toString();

            switch (streamName){
                case "Arts":
                    streamCode = "A";
                    break;
                case "Commerce":
                    streamCode = "C";
                    break;
                case "Science":
                    streamCode = "S";
                    break;
            }
            object.put("Stream", streamCode);

            object.put("MIL", spinner_mil.getSelectedItem());
            object.put("Elective1", spinner_e1.getSelectedItem());
            object.put("Elective2", spinner_e2.getSelectedItem());
            object.put("Elective3", spinner_e3.getSelectedItem());
            object.put("Elective4", spinner_e4.getSelectedItem());

        } catch (Exception ex) {
            Toast.makeText(this, "An unknown error occured", Toast.LENGTH_SHORT).show();
        }
        return object;
    }

    /**
     * Runs the validators in a fixed order and returns at the first failure, so only that field
     * shows its error and gets focus. A confirmation dialog appears only after all of them pass.
     */
    private void SubmitRequest() {
        // validate form entries
        if (!validateName(editText_studName, input_student_name, " your name", 50)) {
            return;
        }

        if (!validateName(editText_mother, input_mother_name, " mother name", 50)) {
            return;
        }

        if (!validateName(editText_father, input_father_name, " father name", 50)) {
            return;
        }

        if (!validateAddress(editText_address, input_address_name, " address in full", 100)) {
            return;
        }

        if (!validatePhone(editText_mobile, input_Mobile_No, " mobile no")) {
            return;
        }

        if (!validatePhone(editText_gmobile, input_GMobile_No, " guardian mobile no")) {
            return;
        }

        if (!validateEmail()) {
            return;
        }

        // validateName also serves as a plain length check here: the trimmed roll number must be
        // non-empty and at most 10 characters.
        if (!validateName(editText_rollno, input_RollNo, " class roll no", 10)) {
            return;
        }

        if (!validateName(editText_institute, input_Institute, " institute name", 100)) {
            return;
        }

        if (!validateName(editText_xRollNo, input_ClassX_RollNo, " X roll no", 15)) {
            return;
        }

        if (!validateYear()) {
            return;
        }

        // The user must confirm before anything is sent.
        final AlertDialog alertDialog = new AlertDialog.Builder(EditDetailActivity.this).create();
        alertDialog.setTitle("CONFIRMATION");
        alertDialog.setMessage("Confirm to submit your details for request?");
        alertDialog.setButton("Confirm", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                alertDialog.dismiss();
                try {
                    // EditFormData runs here on the UI thread; only the POST happens in the
                    // background. A new task is created for each confirmation, because an
                    // AsyncTask instance can execute only once.
                    SubmitStudentAsync submit = new SubmitStudentAsync();
                    submit.execute(EditFormData());
                } catch (Exception ex) {}
            }
        });
        // Declining only closes the dialog; the form keeps its values and nothing is sent.
        alertDialog.setButton2("No", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                alertDialog.dismiss();
            }
        });
        alertDialog.show();
    }

    /**
     * Shows the request outcome. Success leads back to MainActivity, and failure returns to the
     * still-filled form.
     */
    void SubmitResultDialog(String message, boolean success) {
        final AlertDialog alertDialog = new AlertDialog.Builder(EditDetailActivity.this).create();
        alertDialog.setTitle("REQUEST RESULT");
        alertDialog.setMessage(message);
        if (success) {
            // A success result cannot be cancelled by back or an outside touch, so the user must
            // press OK and leave this screen.
            alertDialog.setCancelable(false);
            alertDialog.setCanceledOnTouchOutside(false);
            alertDialog.setButton("OK", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    alertDialog.dismiss();
                    // Go back to the main screen
                    final Intent intent = new Intent(getBaseContext(), MainActivity.class);
                    // CLEAR_TOP removes the activities above an existing MainActivity in the task,
                    // so back does not return to this form.
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK |
                            Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    startActivity(intent);
                }
            });
        } else {
            // Retry only closes the dialog; the user resubmits with the submit button, which runs
            // validation and confirmation again.
            alertDialog.setButton("Retry", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    alertDialog.dismiss();
                }
            });
        }
        alertDialog.show();
    }

    /**
     * Posts the edited record off the UI thread and turns the HTTP status into a toast or result
     * dialog.
     */
    public class SubmitStudentAsync extends AsyncTask<JSONObject, String, String> {
        /**
         * Created in onPreExecute and read in the other two callbacks; its responseCode holds the
         * status after sendData.
         */
        ConnectServer cs;

        @Override
        public void onPreExecute() {
            // Shown before the request starts, and closed at the end of onPostExecute whatever the
            // outcome.
            loader.show();
            try {
                cs = new ConnectServer("Services/Students.svc/RequestEdit", getApplicationContext());
                // The payload goes in the request body, so this service is called with POST rather
                // than the default used by the GET loaders.
                cs.method = "POST";
            } catch (Exception ex) {
                return;
            }
        }

        @Override
        protected String doInBackground(JSONObject... params) {
            // Send data to the server and receive the response
            InputStream inputStream = cs.sendData(params[0]);
            // Only the response body string crosses back to the UI thread; the status code stays
            // on cs.
            return cs.convertInputStreamToString(inputStream);
        }

        @Override
        protected void onPostExecute(String res) {
            System.out.println("Response: " + res);
            try {
                // 0 is treated as unreachable and only toasted, 200 counts as success, and any
                // other code shows the failure dialog with Retry.
                if (cs.responseCode == 0)
                    Toast.makeText(getApplicationContext(), "Unable to reach server", Toast.LENGTH_SHORT).show();
                else if (cs.responseCode == 200) {
                    SubmitResultDialog("Your request has been successfully submitted. Please wait while your school is verifying your request.", true);
                } else if (cs.responseCode != 200) {
                    SubmitResultDialog("Sorry! an error occurred at the server.", false);
                }
            } catch (Exception ex) {
            }
            // Placed after the try so the loader closes even if showing the dialog throws.
            loader.dismiss();
        }
    }

    /**
     * When the view accepts focus, the soft keyboard is set to stay visible so the user can
     * correct the field at once.
     */
    private void requestFocus(View view) {
        if (view.requestFocus()) {
            getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
        }
    }

    /**
     * Passes when the trimmed text is non-empty and no longer than the limit. E.g. with limit 10,
     * "ABCDEFGHIJ" passes and an 11-character entry fails. The message is the err_msg_name string
     * plus the given suffix, and a pass clears any earlier error.
     */
    private boolean validateName(EditText editText, TextInputLayout textInputLayout, String validate_msg, int length) {
        if (editText.getText().toString().trim().isEmpty() || editText.getText().toString().trim().length() > length) {
            textInputLayout.setError(getString(R.string.err_msg_name) + validate_msg);
            requestFocus(editText);
            return false;
        } else {
            textInputLayout.setErrorEnabled(false);
        }

        return true;
    }

    /**
     * Same rule and messages as validateName, kept as a separate method for the address field.
     */
    private boolean validateAddress(EditText editText, TextInputLayout textInputLayout, String validate_msg, int length) {
        if (editText.getText().toString().trim().isEmpty() || editText.getText().toString().trim().length() > length) {
            textInputLayout.setError(getString(R.string.err_msg_name) + validate_msg);
            requestFocus(editText);
            return false;
        } else {
            textInputLayout.setErrorEnabled(false);
        }

        return true;
    }

    /**
     * Requires at least 4 trimmed characters and a value not after the current calendar year. E.g.
     * "199" fails the length check, and a year later than today's fails the second check. Longer
     * entries are allowed if they pass both checks.
     */
    private boolean validateYear() {
        Calendar c = Calendar.getInstance();
        int year = c.get(Calendar.YEAR);
        if (editText_xYear.getText().toString().trim().isEmpty() || editText_xYear.getText().toString().trim().length() < 4) {
            input_XYear.setError(getString(R.string.err_msg_xyear));
            requestFocus(editText_xYear);
            return false;
        } else if(Integer.parseInt(editText_xYear.getText().toString().trim()) > year) {
            input_XYear.setError(getString(R.string.err_msg_xyear));
            return false;
        } else {
            input_XYear.setErrorEnabled(false);
        }

        return true;
    }

    /**
     * Only a minimum of 10 trimmed characters is enforced, with no upper limit or digit check
     * here; e.g. 9 characters fail and 12 pass.
     */
    private boolean validatePhone(EditText editText, TextInputLayout textInputLayout, String validate_msg) {
        if (editText.getText().toString().trim().isEmpty() || editText.getText().toString().trim().length() < 10) {
            textInputLayout.setError(getString(R.string.err_msg_name) + validate_msg);
            requestFocus(editText);
            return false;
        } else {
            textInputLayout.setErrorEnabled(false);
        }

        return true;
    }

    /**
     * Fails on empty input, a pattern mismatch, or more than 100 characters, and shares one error
     * message for all three cases.
     */
    private boolean validateEmail() {
        String email = editText_email.getText().toString().trim();

        if (email.isEmpty() || !isValidEmail(email) || email.length() > 100) {
            input_email.setError(getString(R.string.err_msg_email));
            requestFocus(editText_email);
            return false;
        } else {
            input_email.setErrorEnabled(false);
        }

        return true;
    }

    /**
     * Patterns.EMAIL_ADDRESS must match the whole string, not just a part of it.
     */
    private static boolean isValidEmail(String email) {
        return !TextUtils.isEmpty(email) && Patterns.EMAIL_ADDRESS.matcher(email).matches();
    }

    /**
     * Re-validates a single field after every edit, so errors appear and clear while the user
     * types, using the same limits SubmitRequest applies.
     */
    private class MyTextWatcher implements TextWatcher {

        private View view;

        private MyTextWatcher(View view) {
            this.view = view;
        }

        public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
        }

        public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
        }

        public void afterTextChanged(Editable editable) {
            // Dispatches on the watched view's id to the validator and limits used for that field
            // in SubmitRequest; ids without a case do nothing.
            switch (view.getId()) {
                case R.id.editText_studName:
                    validateName(editText_studName, input_student_name, " your name", 50);
                    break;
                case R.id.editText_mother:
                    validateName(editText_mother, input_mother_name, " mother name", 50);
                    break;
                case R.id.editText_father:
                    validateName(editText_father, input_father_name, " father name", 50);
                    break;
                case R.id.editText_address:
                    validateAddress(editText_address, input_address_name, " address in full", 100);
                    break;
                case R.id.editText_mobile:
                    validatePhone(editText_mobile, input_Mobile_No, " mobile no");
                    break;
                case R.id.editText_gmobile:
                    validatePhone(editText_gmobile, input_GMobile_No, " guardian mobile no");
                    break;
                case R.id.editText_email:
                    validateEmail();
                    break;
                case R.id.editText_rollno:
                    validateName(editText_rollno, input_RollNo, " class roll no", 10);
                    break;
                case R.id.editText_institute:
                    validateName(editText_institute, input_Institute, " institute name", 100);
                    break;
                case R.id.editText_xRollNo:
                    validateName(editText_xRollNo, input_ClassX_RollNo, " X roll no", 15);
                    break;
                case R.id.editText_xYear:
                    validateYear();
                    break;
            }
        }
    }
}
