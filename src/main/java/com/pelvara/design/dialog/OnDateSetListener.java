package com.pelvara.design.dialog;

/**
 * {@link TimePickerDialog.OnDateSetListener} under its top-level name: called whenever the user
 * moves a wheel of the time picker.
 */
public interface OnDateSetListener extends TimePickerDialog.OnDateSetListener {
}
