/*
 * Splits a millisecond timestamp into year, month, day, hour and minute fields, or marks the
 * calendar as unbounded when given zero.
 */
package com.elrelio.timepicker.data;

import java.util.Calendar;

public class WheelCalendar {

    public int year;
    public int month;
    public int day;
    public int hour;
    public int minute;
    private boolean noRange;

    public WheelCalendar(long currentMillSeconds) {
        initData(currentMillSeconds);
    }

    /**
     * Zero returns early, so every field stays 0 and noRange is the only meaningful state.
     */
    private void initData(long currentMillSeconds) {
        // A zero timestamp means no range limit
        if (currentMillSeconds == 0) {
            noRange = true;
            return;
        }

        Calendar calendar = Calendar.getInstance();
        calendar.clear();
        calendar.setTimeInMillis(currentMillSeconds);

        year = calendar.get(Calendar.YEAR);
        // Calendar.MONTH counts from 0, so adding 1 makes January 1 and December 12.
        month = calendar.get(Calendar.MONTH) + 1;
        day = calendar.get(Calendar.DAY_OF_MONTH);
        hour = calendar.get(Calendar.HOUR_OF_DAY);
        minute = calendar.get(Calendar.MINUTE);
    }

    public boolean isNoRange() {
        return noRange;
    }
}
