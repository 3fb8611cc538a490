/*
 * Settings of a time picker and its wheels, as public fields: the picker type, colours of the
 * centre band, its divider lines and the item text (normal and selected), the text size in sp with
 * the scales of normal and selected items, the band's corner radius, whether wheels wrap around,
 * the min/max/current time and the unit labels.
 */
package com.elrelio.timepicker.config;

import android.graphics.Color;

import com.elrelio.timepicker.data.Type;
import com.elrelio.timepicker.data.WheelCalendar;

public class PickerConfig {

    public Type mType = Type.ALL;

    // 中间选中区域的颜色
    public int mThemeColor = Color.parseColor("#1A2F6BFF");
    // 选中区域上下分割线颜色
    public int middleDivisionColor = Color.parseColor("#DDDDDD");
    public int mWheelTVNormalColor = Color.parseColor("#999999");
    public int mWheelTVSelectorColor = Color.parseColor("#333333");
    // 文字大小，单位 sp
    public int mWheelTVSize = 15;
    public float corner = 0f;
    public float normalScale = 1f;
    public float selectorScale = 1f;
    public boolean cyclic = false;

    public WheelCalendar mMinCalendar = new WheelCalendar(0);
    public WheelCalendar mMaxCalendar = new WheelCalendar(0);
    public WheelCalendar mCurrentCalendar = new WheelCalendar(System.currentTimeMillis());

    public String mYear = "年";
    public String mMonth = "月";
    public String mDay = "日";
    public String mHour = "时";
    public String mMinute = "分";
}
