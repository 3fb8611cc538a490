/*
 * Picker modes, each naming a combination of date and time fields.
 */
package com.elrelio.timepicker.data;

public enum Type {
    ALL,
    YEAR_MONTH_DAY,
    HOURS_MINS,
    MONTH_DAY_HOUR_MIN,
    YEAR_MONTH,
    YEAR
}
