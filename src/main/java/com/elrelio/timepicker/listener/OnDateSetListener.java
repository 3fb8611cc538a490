/*
 * Callback receiving the dialog and the chosen time in milliseconds.
 */
package com.elrelio.timepicker.listener;

import com.elrelio.timepicker.TimePickerDialog;

public interface OnDateSetListener {
    void onDateSet(TimePickerDialog timePickerDialog, long millseconds);
}
