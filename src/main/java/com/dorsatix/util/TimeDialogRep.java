/*
 * Ties a button to a time picker dialog run through the activity's legacy managed-dialog calls,
 * and shows the chosen time on the button. Clicking the button calls showDialog with the stored
 * id. The activity must route its onCreateDialog and onPrepareDialog for that id to this object,
 * which builds the picker and refreshes it with the last chosen time.
 */
package com.dorsatix.util;

import android.app.Activity;
import android.app.Dialog;
import android.app.TimePickerDialog;
import android.view.View;
import android.widget.Button;
import android.widget.TimePicker;

class TimeDialogRep {
    private Button myButton;
    private Activity myAct;
    private int idDialog = 1;
    private int mHour;
    private int mMinute;
    private boolean setted = false;

    public TimeDialogRep(Activity parent,int resid,int id,int hour,int minute){
        idDialog = id;
        mHour = hour;
        mMinute = minute;
        myAct = parent;
        // The button must exist in the activity's current layout; its text does not change until a
        // time is set.
        myButton = parent.findViewById(resid);
        myButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                myAct.showDialog(idDialog);
            }
        });
    }
    public int getId(){return idDialog;}

    protected Dialog onCreateDialog(int id) {
        return new TimePickerDialog(myButton.getContext(), mTimeSetListener, mHour, mMinute, false);
    }

    /**
     * Resets the reused dialog to the stored time each time it is shown, since managed dialogs are
     * kept between shows.
     */
    protected boolean onPrepareDialog(int id, Dialog dialog){
        ((TimePickerDialog) dialog).updateTime(mHour, mMinute);
        return true;
    }

    // the callback received when the user "sets" the time in the dialog
    private TimePickerDialog.OnTimeSetListener mTimeSetListener =
        new TimePickerDialog.OnTimeSetListener() {
            // hourOfDay runs from 0 to 23 even though the picker is created in 12-hour mode, so
            // the button always shows 24-hour time.
            public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
                mHour = hourOfDay;
                mMinute = minute;
                setted = true;
                updateDisplay();
            }
        };
    // updates the time we display in the Button
    private void updateDisplay() {
        String tmpStr = new StringBuilder()
                .append(pad(mHour)).append(":")
                .append(pad(mMinute)).toString();
        myButton.setText(tmpStr);
    }

    /**
     * Pads a value to two digits.
     */
    private static String pad(int c) {
        // Adds a leading zero below 10, e.g. 7 gives 07 and 14 stays 14.
        return (c >= 10) ? String.valueOf(c) : "0" + String.valueOf(c);
    }


}
