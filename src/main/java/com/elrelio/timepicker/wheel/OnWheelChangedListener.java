/*
 * Told whenever the selected item of a wheel changes, with the old and the new index.
 */
package com.elrelio.timepicker.wheel;

public interface OnWheelChangedListener {
    void onChanged(WheelView wheel, int oldValue, int newValue);
}
