/*
 * Turns an EditText inside a dialog into a time field. A click on it opens a 24-hour
 * TimePickerDialog, and the chosen hour and minute are written back into the field as HH:mm text.
 * One object serves as both the click listener and the time-set listener.
 */
package com.callera.rafael.controledesanitizao;

import android.app.Dialog;
import android.app.TimePickerDialog;
import android.content.Context;
import android.icu.text.SimpleDateFormat;
import android.view.View;
import android.widget.EditText;
import android.widget.TimePicker;

import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;

public class MyEditTextTimePicker implements View.OnClickListener, TimePickerDialog.OnTimeSetListener {
    private int _hour;
    private int _minutes;
    EditText _editText;

    private Context _context;

    /**
     * The EditText is looked up in the given dialog, so that dialog's content view must already be
     * set. The context is used later to build the picker.
     */
    public MyEditTextTimePicker(Context context, Dialog dialog, int editTextViewID) {
        _editText = dialog.findViewById(editTextViewID);
        _editText.setOnClickListener(this);
        _context = context;
    }

    @Override
    public void onTimeSet(TimePicker view, int hour, int minutes) {
        _hour = hour;
        _minutes = minutes;

        updateDisplay();
    }

    @Override
    public void onClick(View v) {
        // The picker always opens at the current time, not at the time already shown in the field.
        Calendar calendar = Calendar.getInstance(TimeZone.getDefault());
        new TimePickerDialog(_context, this, calendar.get(Calendar.HOUR_OF_DAY), calendar.get(Calendar.MINUTE), true).show();
    }

    private void updateDisplay() {
        String DATE_FORMAT = "HH:mm";
        SimpleDateFormat dateFormat = new SimpleDateFormat(DATE_FORMAT);
        Calendar calendar = Calendar.getInstance(TimeZone.getDefault());
        // Only the hour and minute of today's date are replaced. The HH:mm pattern drops
        // everything else, so hour 9 and minute 5 show as 09:05.
        calendar.set(Calendar.HOUR_OF_DAY, _hour);
        calendar.set(Calendar.MINUTE, _minutes);
        Date today = calendar.getTime();
        _editText.setText(dateFormat.format(today));
    }
}
