/*
 * The AI class study plan screen (route /mba/ai_class_plan): the stage and week plan
 * (AIClassStudyPlanFragment) on top, and below it the month calendar of daily tasks. The calendar
 * half is driven by AIClassStudyCalendarPresenter: the allowed date range first, then each shown
 * month with its neighbours, and the tasks of the selected day, where a task can be skipped.
 */
package com.elrelio.logic.module.study.ui

import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.chad.library.adapter.base.entity.MultiItemEntity
import com.elneren.common.util.createCalendar
import com.elneren.common.util.toCalendar
import com.elrelio.common.ui.ViewBinderHelper
import com.elrelio.logic.R
import com.elrelio.logic.module.study.adapter.AIClassStudyCalendarAdapter
import com.elrelio.logic.module.study.constracts.AIClassStudyCalendarPresenter
import com.elrelio.logic.module.study.constracts.AIClassStudyCalendarView
import com.elrelio.logic.module.study.constracts.AIClassStudyPresenter
import com.elrelio.logic.module.study.constracts.AIClassStudyView
import com.elrelio.logic.sys.base.BaseMvpActivity
import com.elrelio.service_lib.api.bean.AIClassCalendarInfoBean
import com.elrelio.service_lib.api.bean.CalendarIntervalBean
import com.haibin.calendarview.Calendar
import com.haibin.calendarview.CalendarView

/**
 * Acts as the view for two presenters: the one from providePresenter answers AIClassStudyView, and
 * calendarPresenter answers every AIClassStudyCalendarView callback below.
 */
class AIClassStudyActivity : BaseMvpActivity<AIClassStudyPresenter>(), AIClassStudyView,
    AIClassStudyCalendarView {

    /**
     * Created on first access and given onCreate(null) right away. In practice initView's
     * listeners or loadData touch it first, but onDestroy would create it if nothing had.
     */
    private val calendarPresenter by lazy { AIClassStudyCalendarPresenter(this).apply { onCreate(null) } }

    /**
     * Keeps the open or closed state of swipeable task rows. The adapter uses it when binding
     * rows.
     */
    private val viewBinderHelper = ViewBinderHelper()

    /**
     * A skip tap goes to calendarPresenter.skipTask; when that succeeds, skipTaskSuccess reloads
     * the same day.
     */
    private val taskAdapter = AIClassStudyCalendarAdapter(viewBinderHelper).apply {
        doOnSkipClick = { calendarPresenter.skipTask(it) }
    }

    override fun providePresenter(): AIClassStudyPresenter = AIClassStudyPresenter(this)

    override fun provideViewRes(): Int = R.layout.activity_ai_class_study

    override fun useEventBus(): Boolean = false

    override fun initView() {
        // The plan fragment is added only when the container is empty, so a recreated activity
        // keeps the restored fragment instead of stacking a second one. commitNow attaches it
        // before initView returns.
        if (supportFragmentManager.findFragmentById(R.id.fl_ai_class_study_plan) == null) {
            supportFragmentManager.beginTransaction()
                .replace(R.id.fl_ai_class_study_plan, AIClassStudyPlanFragment())
                .commitNow()
        }
        findViewById<RecyclerView>(R.id.rv_ai_class_calendar_task).apply {
            layoutManager = LinearLayoutManager(this@AIClassStudyActivity)
            adapter = taskAdapter
        }
        val calendarView = findViewById<CalendarView>(R.id.calendarView)
        // Months are 1-based in the calendar; the presenter keys months by their first day.
        calendarView.setOnMonthChangeListener { year, month ->
            calendarPresenter.getCalendarInfo(createCalendar(year, month - 1, 1).timeInMillis)
        }
        // Dates outside the range set by calendarRange are ignored.
        calendarView.setOnCalendarSelectListener(object : CalendarView.OnCalendarSelectListener {
            override fun onCalendarOutOfRange(calendar: Calendar?) {}
            override fun onCalendarSelect(calendar: Calendar?, isClick: Boolean) {
                // A null selection sends no request.
                calendar ?: return
                calendarPresenter.getDailyTaskList(calendar.timeInMillis)
            }
        })
    }

    /**
     * Asks for the allowed range first, then the month on show, then the task list with null. The
     * null leaves the choice of day to the presenter.
     */
    override fun loadData() {
        calendarPresenter.getCalendarSpan()
        val calendarView = findViewById<CalendarView>(R.id.calendarView)
        // curMonth is 1-based and createCalendar takes a 0-based month, so month 1 becomes index
        // 0, keyed by its first day.
        calendarPresenter.getCalendarInfo(createCalendar(calendarView.curYear, calendarView.curMonth - 1, 1).timeInMillis)
        calendarPresenter.getDailyTaskList(null)
    }

    /**
     * java.util.Calendar months run 0 to 11 while CalendarView.setRange takes 1 to 12, hence the
     * +1. For example, MONTH 0 is passed as 1.
     */
    override fun calendarRange(calendarIntervalBean: CalendarIntervalBean) {
        val start = calendarIntervalBean.startTime.toCalendar()
        val end = calendarIntervalBean.endTime.toCalendar()
        findViewById<CalendarView>(R.id.calendarView).setRange(
            start.get(java.util.Calendar.YEAR), start.get(java.util.Calendar.MONTH) + 1, start.get(java.util.Calendar.DAY_OF_MONTH),
            end.get(java.util.Calendar.YEAR), end.get(java.util.Calendar.MONTH) + 1, end.get(java.util.Calendar.DAY_OF_MONTH)
        )
    }

    /**
     * When addDefaultSchemeCalendar is true, all existing day marks are cleared before the new map
     * is added. Otherwise the map is merged into what is already marked, so neighbouring months
     * add up.
     */
    override fun calendarInfo(map: Map<String, Calendar>, addDefaultSchemeCalendar: Boolean) {
        val calendarView = findViewById<CalendarView>(R.id.calendarView)
        if (addDefaultSchemeCalendar) calendarView.clearSchemeDate()
        calendarView.addSchemeDate(map)
    }

    override fun dailyTaskList(aimTrainTime: AIClassCalendarInfoBean?, mData: List<MultiItemEntity>) {
        // The empty hint and the list content are driven by the same mData, so an empty list
        // always shows the hint.
        findViewById<TextView>(R.id.tv_ai_class_calendar_empty).visibility =
            if (mData.isEmpty()) android.view.View.VISIBLE else android.view.View.GONE
        taskAdapter.setNewData(mData)
    }

    /**
     * Reloads the day the presenter last asked for, so the skipped task's new state appears.
     */
    override fun skipTaskSuccess() {
        calendarPresenter.getDailyTaskList(calendarPresenter.requestDay)
    }

    /**
     * The calendar presenter is destroyed and detached before super.onDestroy.
     */
    override fun onDestroy() {
        calendarPresenter.onDestroy()
        calendarPresenter.detach()
        super.onDestroy()
    }
}
