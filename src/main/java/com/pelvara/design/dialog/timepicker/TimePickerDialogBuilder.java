package com.pelvara.design.dialog.timepicker;

import android.content.Context;

import com.pelvara.design.dialog.TimePickerDialog;

/**
 * {@link TimePickerDialog.Builder} under its own name: builds the bottom time picker, starting at
 * the current time.
 */
public class TimePickerDialogBuilder extends TimePickerDialog.Builder {

    public TimePickerDialogBuilder(Context context) {
        super(context);
    }
}
