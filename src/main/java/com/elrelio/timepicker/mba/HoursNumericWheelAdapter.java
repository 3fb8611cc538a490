/*
 * Wheel adapter that shows a contiguous integer range as text, one item per value from minValue to
 * maxValue, using its own hour item layout. The constructors chain down to the five-argument one,
 * filling in defaults (0 to 9, no format, no unit). getItemText maps a wheel index to a value by
 * offsetting from minValue, and getItemsCount gives the range size that bounds those indexes.
 */
package com.elrelio.timepicker.mba;

import android.content.Context;
import android.text.TextUtils;

import com.elrelio.timepicker.R;
import com.elrelio.timepicker.adapters.AbstractWheelTextAdapter;

/**
 * Numeric Wheel adapter.
 */
public class HoursNumericWheelAdapter extends AbstractWheelTextAdapter {

    /** The default min value */
    private static final int DEFAULT_MIN_VALUE = 0;

    /** The default max value */
    public static final int DEFAULT_MAX_VALUE = 9;


    private int minValue;

    private int maxValue;

    private String unit;

    private String format;

    public HoursNumericWheelAdapter(Context context) {
        this(context, DEFAULT_MIN_VALUE, DEFAULT_MAX_VALUE);
    }

    public HoursNumericWheelAdapter(Context context, int minValue, int maxValue) {
        this(context, minValue, maxValue, null);
    }

    public HoursNumericWheelAdapter(Context context, int minValue, int maxValue,
                              String format) {
        this(context, minValue, maxValue, format, null);
    }

    public HoursNumericWheelAdapter(Context context, int minValue, int maxValue,
                              String format, String unit) {
        super(context);

        this.minValue = minValue;
        this.maxValue = maxValue;
        this.format = format;
        this.unit = unit;
        // The layout and text view id tell the base adapter which layout to inflate for each item
        // and where in it to put the text.
        setItemResource(R.layout.layout_timepicker_hours);
        setItemTextResource(R.id.tv_hours);

    }

    @Override
    public CharSequence getItemText(int index) {
        // Indexes outside 0..count-1 return null instead of a value outside the range.
        if (index >= 0 && index < getItemsCount()) {
            int value = minValue + index;
            // With minValue 0 and format "%02d", index 5 gives "05"; with no format it gives "5".
            return !TextUtils.isEmpty(format) ? String.format(format, value) : Integer.toString(value);
        }
        return null;
    }

    @Override
    public int getItemsCount() {
        // Both ends are inclusive, so 0..23 gives 24 items and the default 0..9 gives 10.
        return maxValue - minValue + 1;
    }
}
