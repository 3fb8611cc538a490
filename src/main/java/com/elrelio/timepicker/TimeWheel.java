/*
 * Runs the year, month, day, hour and minute wheels of a picker layout (ids year, month, day,
 * hour, minute) by a PickerConfig: the type decides which wheels show, the min/max calendars
 * bound each wheel (a field is bounded only while the fields above it sit on the bound), and the
 * current calendar gives the first selection. Turning a wheel refits the wheels below it, e.g.
 * the days to the chosen month.
 */
package com.elrelio.timepicker;

import android.view.View;

import com.elrelio.timepicker.adapters.ArrayWheelAdapter;
import com.elrelio.timepicker.config.PickerConfig;
import com.elrelio.timepicker.data.Type;
import com.elrelio.timepicker.data.WheelCalendar;
import com.elrelio.timepicker.wheel.OnWheelChangedListener;
import com.elrelio.timepicker.wheel.WheelView;

import java.util.Calendar;

/**
 * Each wheel's value is its minimum (yearMin, monthMin and so on) plus its selected index. The
 * minimums change whenever a wheel is refilled.
 */
public class TimeWheel {

    /**
     * Year range used when the config has no min or max bound: 131 entries, 1970 through 2100.
     */
    private static final int MIN_YEAR = 1970;
    private static final int MAX_YEAR = 2100;

    private final PickerConfig config;
    private WheelView year, month, day, hour, minute;
    // 各滚轮第 0 项对应的数值
    private int yearMin, monthMin, dayMin, hourMin, minuteMin;

    /**
     * All five wheels share this listener. A change refits only the next wheel down, and each
     * refit method cascades further, so a year change refits month, day, hour and minute, while a
     * minute change does nothing.
     */
    private final OnWheelChangedListener refitBelow = (wheel, oldValue, newValue) -> {
        if (wheel == year) refitMonth();
        else if (wheel == month) refitDay();
        else if (wheel == day) refitHour();
        else if (wheel == hour) refitMinute();
    };

    public TimeWheel(View view, PickerConfig pickerConfig) {
        config = pickerConfig != null ? pickerConfig : new PickerConfig();
        year = view.findViewById(R.id.year);
        month = view.findViewById(R.id.month);
        day = view.findViewById(R.id.day);
        hour = view.findViewById(R.id.hour);
        minute = view.findViewById(R.id.minute);
        // A null type counts as ALL. Hidden wheels are still filled and refit, so their fields
        // keep values from the current calendar or the bounds.
        Type type = config.mType == null ? Type.ALL : config.mType;
        show(year, type == Type.ALL || type == Type.YEAR_MONTH_DAY || type == Type.YEAR_MONTH || type == Type.YEAR);
        show(month, type != Type.HOURS_MINS && type != Type.YEAR);
        show(day, type == Type.ALL || type == Type.YEAR_MONTH_DAY || type == Type.MONTH_DAY_HOUR_MIN);
        show(hour, type == Type.ALL || type == Type.HOURS_MINS || type == Type.MONTH_DAY_HOUR_MIN);
        show(minute, type == Type.ALL || type == Type.HOURS_MINS || type == Type.MONTH_DAY_HOUR_MIN);
        // Listeners are attached before any filling, so the setCurrentItem calls below already
        // trigger refits. The explicit refit calls cover the case where the index does not change
        // and no listener fires.
        for (WheelView wheel : new WheelView[]{year, month, day, hour, minute}) {
            wheel.addChangingListener(refitBelow);
        }
        WheelCalendar min = config.mMinCalendar;
        WheelCalendar max = config.mMaxCalendar;
        yearMin = noRange(min) ? MIN_YEAR : min.year;
        int yearMax = noRange(max) ? MAX_YEAR : max.year;
        fill(year, yearMin, yearMax, config.mYear);
        WheelCalendar current = config.mCurrentCalendar;
        // Fields are set from the top down, and each wheel is refit before it is indexed so that
        // its minimum is up to date. If the current year is the min year and the min month is 3,
        // current month 5 gets index 5 - 3 = 2. An index outside the wheel is dropped unless the
        // wheel is cyclic, in which case it wraps.
        if (current != null && !current.isNoRange()) {
            year.setCurrentItem(current.year - yearMin);
            refitMonth();
            month.setCurrentItem(current.month - monthMin);
            refitDay();
            day.setCurrentItem(current.day - dayMin);
            refitHour();
            hour.setCurrentItem(current.hour - hourMin);
            refitMinute();
            minute.setCurrentItem(current.minute - minuteMin);
        } else {
            // Without a usable current calendar, the year stays at index 0 (yearMin) and the
            // cascade fills each lower wheel starting at its minimum.
            refitMonth();
        }
    }

    private static boolean noRange(WheelCalendar calendar) {
        return calendar == null || calendar.isNoRange();
    }

    private static void show(WheelView wheel, boolean visible) {
        wheel.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    /**
     * True only when each given value equals the min bound's field in the same place (year, month,
     * day, hour). So atMin(y, m) means the selection sits in the bound's own year and month.
     * Always false when there is no bound.
     */
    private boolean atMin(int... values) {
        WheelCalendar min = config.mMinCalendar;
        if (noRange(min)) return false;
        int[] bound = {min.year, min.month, min.day, min.hour};
        for (int i = 0; i < values.length; i++) if (values[i] != bound[i]) return false;
        return true;
    }

    /**
     * The same test, made against the max bound.
     */
    private boolean atMax(int... values) {
        WheelCalendar max = config.mMaxCalendar;
        if (noRange(max)) return false;
        int[] bound = {max.year, max.month, max.day, max.hour};
        for (int i = 0; i < values.length; i++) if (values[i] != bound[i]) return false;
        return true;
    }

    /**
     * Months start at the min month only inside the min year and end at the max month only inside
     * the max year; every other year gets 1 to 12.
     */
    private void refitMonth() {
        int y = getCurrentYear();
        int monthFrom = atMin(y) ? config.mMinCalendar.month : 1;
        int monthMax = atMax(y) ? config.mMaxCalendar.month : 12;
        refit(month, monthFrom, monthMax, config.mMonth);
        refitDay();
    }

    /**
     * Day 1 of the selected month gives the month's length through getActualMaximum, e.g. 29 for
     * February of a leap year or 30 for April.
     */
    private void refitDay() {
        int y = getCurrentYear(), m = getCurrentMonth();
        Calendar calendar = Calendar.getInstance();
        calendar.clear();
        calendar.set(y, m - 1, 1);
        int dayFrom = atMin(y, m) ? config.mMinCalendar.day : 1;
        int dayMax = atMax(y, m) ? config.mMaxCalendar.day : calendar.getActualMaximum(Calendar.DAY_OF_MONTH);
        refit(day, dayFrom, dayMax, config.mDay);
        refitHour();
    }

    private void refitHour() {
        int y = getCurrentYear(), m = getCurrentMonth(), d = getCurrentDay();
        int hourFrom = atMin(y, m, d) ? config.mMinCalendar.hour : 0;
        int hourMax = atMax(y, m, d) ? config.mMaxCalendar.hour : 23;
        refit(hour, hourFrom, hourMax, config.mHour);
        refitMinute();
    }

    private void refitMinute() {
        int y = getCurrentYear(), m = getCurrentMonth(), d = getCurrentDay(), h = getCurrentHour();
        int minuteFrom = atMin(y, m, d, h) ? config.mMinCalendar.minute : 0;
        int minuteMax = atMax(y, m, d, h) ? config.mMaxCalendar.minute : 59;
        refit(minute, minuteFrom, minuteMax, config.mMinute);
    }

    // 换新的范围，尽量保留原来选中的数值
    private void refit(WheelView wheel, int min, int max, String unit) {
        // The old value is read before the minimum is replaced, because valueOf uses the old one.
        // It is then clamped, so day 31 becomes 30 when the month turns to April.
        int oldValue = wheel.getViewAdapter() == null ? min : valueOf(wheel);
        // Stored before fill because setCurrentItem can notify refitBelow, and the refit it starts
        // reads this wheel's value through this minimum.
        if (wheel == month) monthMin = min;
        else if (wheel == day) dayMin = min;
        else if (wheel == hour) hourMin = min;
        else minuteMin = min;
        fill(wheel, min, max, unit);
        int value = Math.max(min, Math.min(max, oldValue));
        wheel.setCurrentItem(value - min);
    }

    private int valueOf(WheelView wheel) {
        int base = wheel == year ? yearMin : wheel == month ? monthMin : wheel == day ? dayMin
                : wheel == hour ? hourMin : minuteMin;
        return base + wheel.getCurrentItem();
    }

    /**
     * Item i reads min + i with two digits plus the unit, e.g. 1 to 12 with 月 gives 01月 to 12月. A
     * max below min gives an empty wheel.
     */
    private void fill(WheelView wheel, int min, int max, String unit) {
        String[] items = new String[Math.max(0, max - min + 1)];
        for (int i = 0; i < items.length; i++) {
            items[i] = String.format("%02d", min + i) + (unit == null ? "" : unit);
        }
        ArrayWheelAdapter<String> adapter = new ArrayWheelAdapter<>(wheel.getContext(), items);
        adapter.setConfig(config);
        wheel.setViewAdapter(adapter);
        wheel.setCyclic(config.cyclic);
    }

    public int getCurrentYear() {
        return yearMin + year.getCurrentItem();
    }

    /**
     * This getter and the ones below return 1, 1, 0 and 0 while their wheel has no adapter. These
     * act as neutral values for the bound checks and the month length during the first cascade.
     */
    public int getCurrentMonth() {
        return month.getViewAdapter() == null ? 1 : monthMin + month.getCurrentItem();
    }

    public int getCurrentDay() {
        return day.getViewAdapter() == null ? 1 : dayMin + day.getCurrentItem();
    }

    public int getCurrentHour() {
        return hour.getViewAdapter() == null ? 0 : hourMin + hour.getCurrentItem();
    }

    public int getCurrentMinute() {
        return minute.getViewAdapter() == null ? 0 : minuteMin + minute.getCurrentItem();
    }
}
