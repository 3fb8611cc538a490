/*
 * A bottom sheet for picking a new plan date from a calendar. The caller chains haveDay, dxRole
 * and clickDayListener to set its state. onCreate wires the close, confirm and "today" buttons,
 * styles the backgrounds, limits the calendar's range and blocks past days. Confirm passes dxRole
 * and the selected day to the listener as a "yyyy-MM-dd" string.
 */
package com.elrelio.logic.module.study.dialog

import android.content.Context
import android.graphics.drawable.GradientDrawable
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import com.haibin.calendarview.Calendar
import com.haibin.calendarview.CalendarView
import com.elneren.common.drawable_ext.ShapeBuilder
import com.elneren.common.util.click
import com.elneren.common.util.createCalendar
import com.elneren.common.util.formatDate
import com.elrelio.logic.R
import com.elrelio.logic.sys.dialog.BottomDialogLayer
import com.elrelio.logic.sys.utils.getServerTimeMonth
import com.elrelio.logic.sys.utils.getServerTimeYear

internal class ChangePlanTimeCalendarBottomDialog(context: Context) : BottomDialogLayer(context) {

    /**
     * Shown as the residual-day count when initView runs; it stays 0 unless haveDay(...) was
     * called before then.
     */
    private var haveDay: Int = 0
    /**
     * Not used by the dialog itself; it is only passed back to the listener, and it is read at
     * click time, so the latest value set is the one sent.
     */
    private var dxRole: String = ""
    private var onClickDayListener: ((dxRole: String, seletDay: String) -> Unit)? = null


    override fun getLayoutId(): Int {
        return R.layout.dialog_change_plan_calendar
    }

    /**
     * Only the residual-day text is set here; all other view setup is in onCreate.
     */
    override fun initView() {
        contentView?.apply {
            findViewById<TextView>(R.id.tv_study_task_residual_day).text =
                context.getString(R.string.study_plan_residual_day, haveDay.toString())
        }

    }

    override fun onCreate() {
        super.onCreate()
        contentView?.apply {
            findViewById<ImageView>(R.id.iv_close).click {
                dismiss()
            }
            // Confirm does not dismiss the dialog, so the listener decides whether to close it. If
            // no listener is set, the tap does nothing.
            findViewById<TextView>(R.id.tv_confirm).click {
                onClickDayListener?.invoke(
                    dxRole,
                    formatDate(
                        findViewById<CalendarView>(R.id.calendarView).selectedCalendar.timeInMillis,
                        "yyyy-MM-dd"
                    )
                )
            }
            findViewById<TextView>(R.id.tv_today).click {
                findViewById<CalendarView>(R.id.calendarView).scrollToCurrent()
            }

            // 初始化配置背景渐变
            findViewById<FrameLayout>(R.id.ll_root).apply {
                val drawable = ShapeBuilder().corner(16F, 16F)
                    .solid("#FFF8F9FB")
                background = drawable.build()
            }
            findViewById<ImageView>(R.id.iv_top).apply {
                val drawable = ShapeBuilder()
                    .corner(16F, 16F)
                    .gradient(GradientDrawable.Orientation.TOP_BOTTOM, "#FFB2D6FF", "#FFF8F9FB")
                background = drawable.build()
            }
            findViewById<TextView>(R.id.tv_today).apply {
                val drawable2 = ShapeBuilder().corner(14F)
                    .stroke("#804F5666", 0.5F)
                background = drawable2.build()
            }

            // The selectable span runs from day 1 of month getServerTimeMonth()+1 of the server
            // year to 31 December of the following year.
            findViewById<CalendarView>(R.id.calendarView).setRange(
                getServerTimeYear(),
                getServerTimeMonth() + 1,
                1,
                getServerTimeYear() + 1,
                12,
                31
            )
            // Keeps the header in step as the user pages through months; the initial header is set
            // separately below.
            findViewById<CalendarView>(R.id.calendarView).setOnMonthChangeListener { year, month ->
                findViewById<TextView>(R.id.tv_date).text =
                    context.getString(R.string.com_year_month, year.toString(), month.toString())
            }
            findViewById<CalendarView>(R.id.calendarView).setOnCalendarInterceptListener(object :
                CalendarView.OnCalendarInterceptListener {
                // Returning true blocks a day, so every day whose time is earlier than the instant
                // from createCalendar() cannot be selected.
                override fun onCalendarIntercept(calendar: Calendar): Boolean {
                    return calendar.timeInMillis < createCalendar().timeInMillis
                }

                // Left empty, so tapping a blocked day gives no feedback.
                override fun onCalendarInterceptClick(calendar: Calendar, isClick: Boolean) {
                }
            })
            // The calendar is scrolled to the current day before the header reads curYear and
            // curMonth, so both show the same month when the dialog opens.
            findViewById<CalendarView>(R.id.calendarView).scrollToCurrent()

            findViewById<TextView>(R.id.tv_date).text =
                context.getString(
                    R.string.com_year_month,
                    findViewById<CalendarView>(R.id.calendarView).curYear.toString(),
                    findViewById<CalendarView>(R.id.calendarView).curMonth.toString()
                )
        }
    }

    /**
     * Swipe-to-dismiss is turned off, so the dialog closes only through the close button or code
     * that calls dismiss.
     */
    override fun canSwipeDismiss(): Boolean {
        return false
    }

    fun haveDay(int: Int): ChangePlanTimeCalendarBottomDialog {
        this.haveDay = int
        return this
    }

    fun dxRole(dxRole: String): ChangePlanTimeCalendarBottomDialog {
        this.dxRole = dxRole
        return this
    }

    /**
     * Passing null, the default, clears any earlier listener.
     */
    fun clickDayListener(listener: ((dxRole: String, seletDay: String) -> Unit)? = null): ChangePlanTimeCalendarBottomDialog {
        this.onClickDayListener = listener
        return this
    }

}
