package com.pelvara.design.dialog;

/**
 * {@link TimePickerDialog.OnTimeClickListener} under its top-level name: called by the positive
 * and negative buttons of the time picker with the selected values.
 */
public interface OnTimeClickListener extends TimePickerDialog.OnTimeClickListener {
}
