/*
 * Lets the user pick a daily reminder time and add this week's study plan to the device calendar.
 * loadData asks the presenter for week statistics, and the presenter answers through
 * weekPlanStatistics, which sets the confirm button and the two count labels. The confirm button
 * requests calendar read and write permissions. Only when both are granted does the presenter get
 * the title text and the picked time, and it answers with provideScheduleEvent. Each event is then
 * written through CalendarUtils, and after a success the presenter saves and the screen closes.
 */
package com.elrelio.logic.module.mine.ui

import android.os.Build
import android.text.Spannable
import android.text.SpannableString
import android.text.style.ForegroundColorSpan
import android.widget.TextView
import com.hjq.permissions.OnPermissionCallback
import com.hjq.permissions.XXPermissions
import com.hjq.permissions.permission.PermissionLists
import com.hjq.permissions.permission.base.IPermission
import com.elneren.common.ext.color
import com.elneren.common.util.click
import com.elneren.common.util.logD
import com.elneren.common.util.permissions.PermissionInterceptor
import com.elneren.common.util.toastShort
import com.elrelio.logic.R
import com.elrelio.logic.module.mine.constracts.StudyPlanReminderPresenter
import com.elrelio.logic.module.mine.constracts.StudyPlanReminderView
import com.elrelio.logic.sys.base.BaseMvpActivity
import com.elrelio.logic.sys.utils.CalendarUtils
import com.elrelio.service_lib.api.bean.ScheduleEvent

class StudyPlanReminderActivity : BaseMvpActivity<StudyPlanReminderPresenter>(), StudyPlanReminderView {
    override fun providePresenter(): StudyPlanReminderPresenter = StudyPlanReminderPresenter(this)

    override fun initView() {
        findViewById<TextView>(R.id.btn_confirm_join).click {
            clickPermission()
        }

        // The picker lists run from zero, so each index equals its value and this selects 20:00.
        findViewById<StudyRemindTimepicker>(R.id.time_picker).setDefaultValue(20, 0)
    }

    private fun clickPermission() {
        // Calendar permissions are requested only from M on, so on older releases a click does
        // nothing.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            val permissions = arrayOf(
                PermissionLists.getReadCalendarPermission(),
                PermissionLists.getWriteCalendarPermission()
            )
            val dialogTitle = getString(R.string.permissions_read_calendar)
            val dialogContent = getString(R.string.permissions_read_calendar_content)
            val errorCallBlock = {
                toastShort(R.string.com_permission_alert)
            }

            val permissionRequest = XXPermissions.with(this)
            permissions.forEach { permissionRequest.permission(it) }
            // The title and content strings go to the interceptor together with the permission
            // request.
            permissionRequest.interceptor(PermissionInterceptor(this, dialogTitle, dialogContent))
                .request(object : OnPermissionCallback {
                    override fun onGranted(grantedList: MutableList<IPermission>, granted: Boolean) {
                        // The flag is true only when every requested permission was granted; a
                        // partial grant is just logged and nothing is added.
                        if (granted) {
                            // The hour and minute are read when the grant arrives, not when the
                            // button was tapped.
                            presenter?.fetchJoinCalendarData(
                                getString(R.string.mine_mba_reminder_your_study_la),
                                findViewById<StudyRemindTimepicker>(R.id.time_picker).currentHour(),
                                findViewById<StudyRemindTimepicker>(R.id.time_picker).currentMinute()
                            )
                        } else {
                            logD("================部分权限被拒绝, $grantedList")
                        }
                    }

                    // Any denial shows the alert toast, and a permanent denial is also logged.
                    override fun onDenied(deniedList: MutableList<IPermission>, doNotAskAgain: Boolean) {
                        if (doNotAskAgain) {
                            logD("================权限被永久拒绝, $deniedList")
                        }
                        errorCallBlock()
                    }
                })
        }
    }

    override fun loadData() {
        presenter?.fetchWeekPlanStatistics()
    }

    override fun weekPlanStatistics(totalTask: Int, canJoinTask: Int) {
        // The button is enabled only when at least one task can be joined and the presenter
        // reports isWeekOvertime as true. A null presenter makes the comparison false, so the
        // button is disabled.
        findViewById<TextView>(R.id.btn_confirm_join).isEnabled = canJoinTask > 0
                && presenter?.isWeekOvertime() == true

        // With no joinable tasks the label invites adding next week. Otherwise, if the week is not
        // over time, it shows already added. In any other case the layout's own label stays.
        if (canJoinTask == 0) {
            findViewById<TextView>(R.id.btn_confirm_join).text = getString(R.string.mine_next_week_add)
        } else if (presenter?.isWeekOvertime() == false) {
            findViewById<TextView>(R.id.btn_confirm_join).text = getString(R.string.mine_this_week_added)
        }

        findViewById<TextView>(R.id.tv_week_total_task_count).applyCountTextColor(R.string.mine_this_week_task_count, totalTask)
        findViewById<TextView>(R.id.tv_week_can_join_task_count).applyCountTextColor(R.string.mine_this_week_task_can_join_count, canJoinTask)
    }

    override fun provideScheduleEvent(event: List<ScheduleEvent>) {
        // The flag is set only by the CalendarUtils callback, so save, toast and finish run only
        // if a callback has fired by the time the loop ends. An empty list therefore leaves the
        // screen open.
        var isSuccess = false
        event.forEach {
            CalendarUtils.addEventToCalendar(this, it) {
                isSuccess = true
            }
        }

        if (isSuccess) {
            presenter?.save()
            toastShort(R.string.mine_append_success)
            finish()
        }
    }

    /**
     * Formats the count into the string resource and colours only the digits with the theme
     * colour. For example, if the text is "Tasks: 12", then start is 7 and end is 9.
     */
    private fun TextView.applyCountTextColor(stringRes: Int, count: Int) {
        val countStr = String.format(getString(stringRes), count.toString())
        val builder = SpannableString(countStr)

        // indexOf finds the first occurrence, so the colour lands on the first matching digits in
        // the text.
        val start = countStr.indexOf(count.toString())
        val end = start + count.toString().length

        builder.setSpan(ForegroundColorSpan(color(R.color.colorTheme)), start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)

        text = builder
    }

    override fun provideViewRes(): Int = R.layout.acitivty_study_plan_reminder

    override fun useEventBus(): Boolean = false
}
