/*
 * Lets a user look up a student record either by enrollment number and date of birth or by Class X
 * roll number, year and board, then opens StudentActivity with the server's JSON. On start it
 * loads the board list into the spinner through GetBoardsAsync. Each lookup click writes a query
 * path into the shared url field and runs a fresh GetStudentAsync. Both tasks read url in
 * onPreExecute, show the shared loader while the request runs, and dismiss it after handling the
 * response. Responses are routed by status code: 0 as unreachable, 200 as data, anything else as
 * an error.
 */
package com.example.council_app;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.Spinner;
import android.widget.Toast;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class MainActivity extends AppCompatActivity {
    LinearLayout ll_enrollNum;
    LinearLayout ll_xdetail;
    RadioGroup rg_detailMode;
    Spinner spinner_board;
    Context context;
    private Dialog loader;
    /**
     * Static, so the list is shared across instances; each successful board load clears and
     * refills it and hands it to a new spinner adapter.
     */
    public static List<Board> boards = new ArrayList<Board>();
    private String studentDetail;
    /**
     * The query path for the next async task. It must be set before execute(), because
     * onPreExecute runs inside that call and passes url to ConnectServer.
     */
    private String url = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        EditText editTextDOB = findViewById(R.id.editText_eDOB);
        // Attaches a picker to the date-of-birth field that opens 15 years before the current year
        // when the field is empty.
        new EditTextDatePicker(this, editTextDOB.getId(), 15);
        loader = new Dialog(this);
        loader.setContentView(R.layout.dialog_loading);
        loader.setTitle("Loader");
        int width = getResources().getDisplayMetrics().widthPixels;
        // The loader spans the full screen width and 15% of its height, e.g. 300 px on a screen
        // 2000 px tall.
        int height = (int) (getResources().getDisplayMetrics().heightPixels*0.15);
        loader.getWindow().setLayout(width, height);
        // Neither outside taps nor the back key close the loader, so it stays until a task's
        // onPostExecute calls dismiss.
        loader.setCanceledOnTouchOutside(false);
        loader.setCancelable(false);
        // The application context is what the tasks pass to ConnectServer and to their toasts.
        context = getApplicationContext();
        Initialize();
    }

    private void Initialize() {
        ll_enrollNum = findViewById(R.id.ll_enrollment);
        ll_xdetail = findViewById(R.id.ll_xdetail);
        rg_detailMode = findViewById(R.id.rg_detailMode);
        spinner_board = findViewById(R.id.spinner_board);
        // The Class X inputs start hidden; the radio group switches which of the two input blocks
        // is visible.
        ll_xdetail.setVisibility(View.GONE);
        GetBoardsAsync getBoards = new GetBoardsAsync();
        // url is set after the task is created but before execute(), which is when onPreExecute
        // reads it.
        url = "Services/COHSEM.svc/GetAllBoards";
        getBoards.execute();
        rg_detailMode.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int id) {

                switch (id) {
                    case R.id.radioButton_enrollNum:
                        ll_enrollNum.setVisibility(View.VISIBLE);
                        ll_xdetail.setVisibility(View.GONE);
                        break;
                    case R.id.radioButton_xDetail:
                        ll_enrollNum.setVisibility(View.GONE);
                        ll_xdetail.setVisibility(View.VISIBLE);
                        break;
                }
            }
        });
        Button getDetailButton = findViewById(R.id.button_getdetail);
        getDetailButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                GetStudentDetails();
            }
        });
    }

    private void GetStudentDetails() {

        try {
            // A new task is created for each click, since an AsyncTask instance can be executed
            // only once.
            GetStudentAsync getDetail = new GetStudentAsync();
            EditText editText_eNum = findViewById(R.id.editText_eNum);
            EditText editText_eDOB = findViewById(R.id.editText_eDOB);
            EditText editText_xRollNo = findViewById(R.id.editText_xRollNo);
            EditText editText_xYear = findViewById(R.id.editText_xYear);
            if (rg_detailMode.getCheckedRadioButtonId() == R.id.radioButton_enrollNum) {
                if (editText_eNum.getText().toString().isEmpty() || editText_eDOB.getText().toString().isEmpty())
                    Toast.makeText(this, "Please fill the enrollment number and date of birth", Toast.LENGTH_SHORT).show();
                else {
                    // Values are appended as they are in the fields, e.g. enrollment 123 with date
                    // "05/03/2001 " gives GetStudent?en=123&dob=05/03/2001 followed by the
                    // picker's trailing space.
                    url = "Services/Students.svc/GetStudent?en=" + editText_eNum.getText() + "&dob=" + editText_eDOB.getText();
                    getDetail.execute();
                }
            } else {
                if (editText_xRollNo.getText().toString().isEmpty() || editText_xYear.getText().toString().isEmpty())
                    Toast.makeText(this, "Please fill the Class X Details", Toast.LENGTH_SHORT).show();
                else {
                    // The board parameter is the selected spinner item's text, trimmed. If the
                    // board load has not filled the spinner, getSelectedItem gives null, and the
                    // resulting exception ends in the catch's toast.
                    url = "Services/Students.svc/GetStudentByXDetail?xrollno=" + editText_xRollNo.getText() + "&xyear=" + editText_xYear.getText() + "&board=" +
                            spinner_board.getSelectedItem().toString().trim();
                    getDetail.execute();
                }
            }
        } catch (Exception e) {
            Toast.makeText(this, "An error occurred at the server", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Synchronous form of the board load. It fetches the list, parses BoardCode and BoardName
     * objects into boards, and sets the spinner adapter, all on the calling thread. A network or
     * parse exception shows the alert instead.
     */
    void GetBoards() {
        try {
            ConnectServer connectServer = new ConnectServer("Services/COHSEM.svc/GetAllBoards", context);
            InputStream inputStream = connectServer.getData();
            String res = connectServer.convertInputStreamToString(inputStream);
            // A response code of 0 is taken to mean the server was unreachable, and the body is
            // not parsed.
            if (connectServer.responseCode == 0)
                Toast.makeText(getApplicationContext(), "Unable to reach server", Toast.LENGTH_SHORT).show();
            else {
                JSONArray arrayBoards = new JSONArray(res);
                boards.clear();
                for (int i = 0; i < arrayBoards.length(); i++) {
                    JSONObject obj = arrayBoards.getJSONObject(i);
                    boards.add(new Board(obj.getString("BoardCode"), obj.getString("BoardName")));
                }
                BoardAdapter adapter = new BoardAdapter(boards, this);
                spinner_board.setAdapter(adapter);
            }
        } catch (Exception e) {
            Utils.alertDialogShow(this, "An error has occured at the server please try later.");
        }
    }

    @Override
    public void onBackPressed() {
        // Finishes this activity before the default back handling runs.
        finish();
        super.onBackPressed();
    }

/**
 * Runs one student lookup in three steps. onPreExecute builds the connection from url on the UI
 * thread, doInBackground reads the body off the UI thread, and onPostExecute routes the result on
 * the status code.
 */
public class GetStudentAsync extends AsyncTask<String, String, String> {
    ConnectServer cs;
    @Override
    public void onPreExecute() {
        loader.show();
        try {
            cs = new ConnectServer(url, context);
        } catch (Exception e) {
        }
    }
    @Override
    protected String doInBackground(String... params) {

        InputStream inputStream = cs.getData();
        return cs.convertInputStreamToString(inputStream);
    }

    @Override
    protected void onPostExecute(String res) {
        try {
            if (cs.responseCode == 0)
                Toast.makeText(getApplicationContext(), "Unable to reach server", Toast.LENGTH_SHORT).show();
            else {
                if (cs.responseCode == 404)
                    Utils.alertDialogShow(MainActivity.this, "No details found for the provided input.");
                else if (cs.responseCode == 200) {
                    studentDetail = res;
                    JSONObject object = new JSONObject(res);
                    // A JSON null EnrollNo comes back from getString as the text "null" and is
                    // handled the same way as a 404.
                    if (object.getString("EnrollNo").equals("null"))
                        Utils.alertDialogShow(MainActivity.this, "No details found for the provided input.");
                    else {
                        Intent myIntent = new Intent(MainActivity.this.getBaseContext(), StudentActivity.class);
                        // The raw JSON body is passed on unchanged; StudentActivity parses it
                        // again from the "student" extra.
                        myIntent.putExtra("student", studentDetail);
                        myIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        MainActivity.this.startActivity(myIntent);
                    }
                } else
                    Utils.alertDialogShow(MainActivity.this, "Sorry! an error occurred.");
            }
        } catch (Exception e) {
            Utils.alertDialogShow(MainActivity.this, "Sorry! an error occurred.");
        }
        // Runs after whichever branch ran, including the catch, so the loader closes once handling
        // ends.
        loader.dismiss();
    }
}
    /**
     * Loads boards for the spinner using the same three steps as GetStudentAsync, with the url set
     * in Initialize.
     */
    public class GetBoardsAsync extends AsyncTask<String, String, String> {
        ConnectServer cs;
        @Override
        public void onPreExecute() {
            loader.show();
            try {
                cs = new ConnectServer(url, context);
            } catch (Exception e) {
            }
        }
        @Override
        protected String doInBackground(String... params) {

            InputStream inputStream = cs.getData();
            return cs.convertInputStreamToString(inputStream);
        }

        @Override
        protected void onPostExecute(String res) {
            System.out.println("Response: " + res);
            try {
                if (cs.responseCode == 0)
                    Toast.makeText(getApplicationContext(), "Unable to reach server", Toast.LENGTH_SHORT).show();
                else {
                    if (cs.responseCode == 200) {
                        // The body must be a JSON array of objects with BoardCode and BoardName. A
                        // missing key throws into the alert below, leaving boards already cleared
                        // and only partly refilled.
                        JSONArray arrayBoards = new JSONArray(res);
                        boards.clear();
                        for (int i = 0; i < arrayBoards.length(); i++) {
                            JSONObject obj = arrayBoards.getJSONObject(i);
                            boards.add(new Board(obj.getString("BoardCode"), obj.getString("BoardName")));
                        }
                        // This adapter is given the application context rather than the activity.
                        BoardAdapter adapter = new BoardAdapter(boards, getApplicationContext());
                        spinner_board.setAdapter(adapter);
                    } else
                        Utils.alertDialogShow(MainActivity.this, "Sorry! an error occurred.");
                }
            } catch (Exception e) {
                Utils.alertDialogShow(MainActivity.this, "An error has occured at the server please try later.");
            }
            loader.dismiss();
        }
    }

}
