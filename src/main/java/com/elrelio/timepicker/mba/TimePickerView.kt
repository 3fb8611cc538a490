/*
 * A FrameLayout that inflates a picker layout and collects wheel settings into a PickerConfig
 * through chainable setters. Calling show() builds a TimeWheel over the inflated view from that
 * config. The current* getters read the selection from that wheel. Setters should therefore be
 * called before show(). The getters return null until show() has run.
 */
package com.elrelio.timepicker.mba

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.FrameLayout
import com.elrelio.timepicker.R
import com.elrelio.timepicker.TimeWheel
import com.elrelio.timepicker.config.PickerConfig
import com.elrelio.timepicker.data.Type
import com.elrelio.timepicker.data.WheelCalendar

class TimePickerView : FrameLayout {
    /**
     * Assigned in the constructor before any other use, so it is never read uninitialised.
     */
    private var timePickView: View

    /**
     * Created in the constructor; every setter writes into this object rather than into the wheel.
     */
    private var pickerConfig: PickerConfig? = null
    /**
     * Null until show() runs, which is why each current* getter returns a nullable Int.
     */
    private var timeWheel: TimeWheel? = null


    constructor(context: Context) : this(context, null)
    constructor(context: Context, attrs: AttributeSet?) : this(context, attrs, 0)
    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(
        context,
        attrs,
        defStyleAttr
    ) {
        // Inflated with a null parent, so the XML root's layout_ attributes are ignored and
        // addView applies default FrameLayout params.
        timePickView = LayoutInflater.from(context).inflate(R.layout.mba_timepicker_layout, null)
        addView(timePickView)
        pickerConfig = PickerConfig()
    }

    fun currentYear(): Int? {
        return timeWheel?.getCurrentYear()
    }

    fun currentMonth(): Int? {
        return timeWheel?.getCurrentMonth()
    }

    fun currentDay(): Int? {
        return timeWheel?.getCurrentDay()
    }

    fun currentHour(): Int? {
        return timeWheel?.getCurrentHour()
    }

    fun currentMinute(): Int? {
        return timeWheel?.getCurrentMinute()
    }


    fun show() {
        // Each call builds a new TimeWheel from the config as it stands now, replacing the wheel
        // that earlier getter calls read from.
        timeWheel = TimeWheel(timePickView, pickerConfig)
    }


    /**
     * Each setter returns this so settings can be chained before show().
     */
    fun setType(type: Type?): TimePickerView {
        pickerConfig?.mType = type
        return this
    }


    fun setThemeColor(color: Int): TimePickerView {
        pickerConfig?.mThemeColor = color
        return this
    }


    fun setCenterMiddleDivisionColor(color: Int): TimePickerView {
        pickerConfig?.middleDivisionColor = color
        return this
    }

    fun setCenterMiddleCorners(corners: Float): TimePickerView {
        pickerConfig?.corner = corners
        return this
    }

    fun setWheelItemTextNormalColor(color: Int): TimePickerView {
        pickerConfig?.mWheelTVNormalColor = color
        return this
    }

    fun setWheelItemTextSelectorColor(color: Int): TimePickerView {
        pickerConfig?.mWheelTVSelectorColor = color
        return this
    }


    fun setTextNormalScale(scale: Float): TimePickerView {
        pickerConfig?.normalScale = scale
        return this
    }

    fun setTextSelectorScale(scale: Float): TimePickerView {
        pickerConfig?.selectorScale = scale
        return this
    }

    fun setWheelItemTextSize(size: Int): TimePickerView {
        pickerConfig?.mWheelTVSize = size
        return this
    }


    fun setCyclic(cyclic: Boolean): TimePickerView {
        pickerConfig?.cyclic = cyclic
        return this
    }

    /**
     * Epoch milliseconds are wrapped in a WheelCalendar; the min, max and current values set the
     * wheel's range and starting position.
     */
    fun setMinMillseconds(millseconds: Long): TimePickerView {
        pickerConfig?.mMinCalendar = WheelCalendar(millseconds)
        return this
    }

    fun setMaxMillseconds(millseconds: Long): TimePickerView {
        pickerConfig?.mMaxCalendar = WheelCalendar(millseconds)
        return this
    }

    fun setCurrentMillseconds(millseconds: Long): TimePickerView {
        pickerConfig?.mCurrentCalendar = WheelCalendar(millseconds)
        return this
    }


    /**
     * Sets the label text for the year wheel; the other label setters below follow the same
     * pattern for their units.
     */
    fun setYearText(year: String?): TimePickerView {
        pickerConfig?.mYear = year
        return this
    }

    fun setMonthText(month: String?): TimePickerView {
        pickerConfig?.mMonth = month
        return this
    }

    fun setDayText(day: String?): TimePickerView {
        pickerConfig?.mDay = day
        return this
    }

    fun setHourText(hour: String?): TimePickerView {
        pickerConfig?.mHour = hour
        return this
    }

    fun setMinuteText(minute: String?): TimePickerView {
        pickerConfig?.mMinute = minute
        return this
    }


}
