/*
 * Turns a text field into a date input. Tapping the field opens a date dialog, and the chosen date
 * is written back as dd/MM/yyyy. The dialog starts from the date already in the field, or from
 * today minus a roll-back number of years when the field is empty. The constructor registers this
 * object as the field's click listener and as the dialog's date-set listener, so it must be called
 * after the activity's layout is set.
 */
package com.example.council_app;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.Context;
import android.view.View;
import android.widget.DatePicker;
import android.widget.EditText;

import java.util.Calendar;
import java.util.TimeZone;

public class EditTextDatePicker implements View.OnClickListener,
        DatePickerDialog.OnDateSetListener {

    private int _year;
    private int _month;
    private int _day;
    private Context _context;
    /**
     * The number of years taken off the current year for the dialog's starting date when the field
     * is empty; with 15, the dialog opens fifteen years before the current year.
     */
    private int _rollBackYear;

    EditText _editText;

    public EditTextDatePicker(Context context, int editTextViewID, int _rollBackYear) {
        // The context must be an Activity because the field is looked up in its view tree; any
        // other context makes this cast throw.
        Activity act = (Activity) context;
        this._editText = act.findViewById(editTextViewID);
        this._editText.setOnClickListener(this);
        this._context = context;
        this._rollBackYear = _rollBackYear;
    }

    @Override
    public void onDateSet(DatePicker view, int year, int monthOfYear,
                          int dayOfMonth) {

        this._year = year;
        this._month = monthOfYear;
        this._day = dayOfMonth;
        updateDisplay();

    }

    @Override
    public void onClick(View v) {
        int year, month, day;
        if (this._editText.getText().toString().equals("")) {
            final Calendar c = Calendar.getInstance(TimeZone.getDefault());
            year = c.get(Calendar.YEAR) - _rollBackYear;
            month = c.get(Calendar.MONTH);
            day = c.get(Calendar.DAY_OF_MONTH);
        } else {
            // Otherwise read day/month/year back from the text, turning the 1-based month into the
            // 0-based month the dialog expects. The year is trimmed of the space that updateDisplay
            // writes after it.
            String[] preDate = this._editText.getText().toString().split("/");
            // For the text "05/03/2001 " the split gives "05", "03" and "2001 ", so year is 2001,
            // month index is 2 and day is 5.
            year = Integer.parseInt(preDate[2].trim());
            month = Integer.parseInt(preDate[1]) - 1;
            day = Integer.parseInt(preDate[0]);
        }

        new DatePickerDialog(this._context, this, year, month, day).show();

    }

    // Update the date in the TextView
    private void updateDisplay() {

        // Month is 0 based so add 1
        String selDay = String.format("%02d", this._day);
        String selMonth = String.format("%02d", this._month + 1);
        // The trailing space after the year stays in the field text and is read back by other
        // code, such as the date of birth that MainActivity appends to its query.
        this._editText.setText(new StringBuilder().append(selDay).append("/")
                .append(selMonth).append("/").append(this._year).append(" "));
    }
}
