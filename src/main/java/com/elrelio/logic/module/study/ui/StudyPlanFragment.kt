/*
 * Shows a month/week calendar above a list of plan tasks for the selected day, and leaves all
 * loading to StudyPlanPresenter, which answers through the StudyPlanView callbacks below. Calendar
 * events (month swipe, day selection) ask the presenter for month markers and day tasks. The
 * presenter replies with taskMonth, provideTodayPlan, or one of the empty or error callbacks. The
 * first onVisible starts the initial loads, later ones only call checkRefresh, and event-bus
 * events and some item clicks just flag the presenter with setNeedRefresh. The adapter, the
 * reusable header and footer views and the week dialog are state kept across these callbacks.
 */
package com.elrelio.logic.module.study.ui

import android.graphics.drawable.GradientDrawable
import android.view.View
import android.widget.ImageView
import androidx.recyclerview.widget.RecyclerView
import com.chad.library.adapter.base.entity.MultiItemEntity
import com.haibin.calendarview.Calendar
import com.haibin.calendarview.CalendarView
import com.elneren.common.drawable_ext.ShapeBuilder
import com.elneren.common.ext.gone
import com.elneren.common.ext.internalStartActivity
import com.elneren.common.ext.visible
import com.elneren.common.util.click
import com.elneren.common.util.createCalendar
import com.elneren.common.util.currentDay
import com.elneren.common.util.currentMonth
import com.elneren.common.util.currentTimeInMillis
import com.elneren.common.util.currentYear
import com.elneren.common.util.toastLong
import com.elrelio.common.res.constant.BusEvent
import com.elrelio.logic.module.study.dialog.weekScheduleDialog
import com.elrelio.logic.R
import com.elrelio.logic.module.study.PlanEntity
import com.elrelio.logic.module.study.adapter.StudyPlanAdapterCallBack
import com.elrelio.logic.module.study.adapter.StudyPlanAdapterV2
import com.elrelio.logic.module.study.constracts.StudyPlanPresenter
import com.elrelio.logic.module.study.constracts.StudyPlanView
import com.elrelio.logic.sys.ClueReportWechatAddHandler
import com.elrelio.logic.sys.base.BaseMvpFragment
import com.elrelio.logic.sys.base.ViewSourceAnnotation
import com.elrelio.logic.sys.eventreport.getViewName
import com.elrelio.logic.sys.eventreport.umeng.MBA_Display
import com.elrelio.logic.sys.ext.buildTitleDialog
import com.elrelio.logic.sys.router.MbaRouter
import com.elrelio.logic.sys.utils.RecyclerViewScrollListener
import com.elrelio.logic.sys.utils.checkLoginEV
import com.elrelio.logic.sys.utils.isSameDay
import com.elrelio.service_lib.api.bean.CrmClueBean
import com.elrelio.service_lib.api.bean.PlanCardBean
import com.elrelio.service_lib.api.bean.Taskd
import com.elrelio.service_lib.api.bean.WeekScheduleBean
import com.misalix.router.addFromParam
import kotlinx.android.synthetic.main.fragment_study_plan.*
import org.simple.eventbus.Subscriber
import per.goweii.anylayer.dialog.DialogLayer
import kotlin.LazyThreadSafetyMode

/**
 * 学习>计划页面
 */
@ViewSourceAnnotation(name = "计划")
class StudyPlanFragment : BaseMvpFragment<StudyPlanPresenter>(), StudyPlanView {

    // 学习计划列表
    private val planAdapter by lazy(LazyThreadSafetyMode.NONE) {
        // Every item click is forwarded to the presenter through a safe call, so clicks do nothing
        // while presenter is null.
        StudyPlanAdapterV2(object : StudyPlanAdapterCallBack {
            override fun onLiveClick(task: Taskd, index: Int) {

                // sectionId!! throws if the task has no section id. Once the presenter returns the
                // live type, the task's status is updated in place, and onRefreshTaskStatus picks
                // a toast or navigation and redraws the row at index.
                presenter?.fetchLiveTypeBySectionId(task.sectionId!!.toLong()) {
                    task.toTaskStatus(it)
                    onRefreshTaskStatus(index, task)
                }
            }

            // Exam and training clicks only flag the presenter via setNeedRefresh; no reload
            // happens here.
            override fun onExamClick() {
                presenter?.setNeedRefresh()
            }

            override fun onTrainingClick() {
                presenter?.setNeedRefresh()
            }

            override fun onDatumClick(isDX: Boolean, sectionId: Int) {
                presenter?.datumFinish(isDX, sectionId)
            }

            override fun onJoinPlanClick(bean: PlanCardBean) {
                // joinPlan is wrapped in checkLoginEV, so it runs only through the login check on
                // the context.
                requireContext().checkLoginEV {
                    presenter?.joinPlan(bean)
                }
            }

            override fun onExpandedClick(planId: String, isExpand: Boolean) {
                presenter?.onPlanClick(planId, isExpand)
            }

            override fun onPlanConsult(plan: PlanEntity) {
                presenter?.onPlanConsult(plan)
            }

            override fun onPaperClick(url: String, onDown: () -> Unit) {
                presenter?.queryPaperRecords(url, onDown)
            }
        })
    }

    // 空页面
    private val headerContentView by lazy(LazyThreadSafetyMode.NONE) {
        // Inflated once with no parent and reused, so setEmptyView and clearEmptyView add and
        // remove the same instance.
        View.inflate(context, R.layout.empty_plan, null)
    }

    // 更多
    private val footerContentView by lazy(LazyThreadSafetyMode.NONE) {
        // The same footer instance is removed and re-added on each list update in
        // provideTodayPlan.
        View.inflate(context, R.layout.item_plan_more, null)
    }

    override fun providePresenter() = StudyPlanPresenter(this)

    override fun provideViewRes() = R.layout.fragment_study_plan

    override fun useEventBus() = true

    override fun initView() {
        view_rv_bg.run {
            val shape = ShapeBuilder().apply {
                corner(16f, 16f)
                gradient(
                    GradientDrawable.Orientation.TOP_BOTTOM,
                    "#FFFFFF",
                    "#F5F6FA"
                )
            }.build()
            background = shape
        }
        (rv_plan as View).run {
            val shape = ShapeBuilder().apply {
                corner(16f, 16f)
            }.build()
            background = shape
        }
        calendarView.run {
            // The selectable range covers three whole calendar years: from 1 January of last year
            // to 31 December of next year.
            setRange(currentYear - 1, 1, 1, currentYear + 1, 12, 31)
        }
        // currentMonth is zero-based here, hence the + 1 for display. The month listener's month
        // is one-based, hence month - 1 when building the request time.
        tv_date.text = getString(
            R.string.com_year_month,
            currentYear.toString(),
            (currentMonth + 1).toString()
        )
        calendarView.setOnMonthChangeListener { year, month ->
            // calendar month 0 base
            presenter?.taskMonth(
                createCalendar(year, month - 1, 1).timeInMillis
            )
            tv_date.text = getString(
                R.string.com_year_month,
                year.toString(),
                month.toString()
            )
            updateTodayVisibility(calendarView.currentMonthCalendars)
        }
        calendarView.setOnWeekChangeListener { calendars ->
            updateTodayVisibility(calendars)
        }
        // scrollToCalendar takes a one-based month, so the zero-based currentMonth gets + 1.
        calendarView.scrollToCalendar(currentYear, currentMonth + 1, currentDay)
        calendarView.setOnCalendarSelectListener(object : CalendarView.OnCalendarSelectListener {
            override fun onCalendarOutOfRange(calendar: Calendar?) {}
            override fun onCalendarSelect(calendar: Calendar?, isClick: Boolean) {
                // Tasks are refetched only when the selected day differs from the presenter's
                // requestDay, so reselecting the already loaded day makes no request. A null
                // calendar compares as 0L.
                if (!(presenter?.requestDay ?: 0L).isSameDay(calendar?.timeInMillis ?: 0L)) {
                    presenter?.fetchTodayPlanTask(calendar?.timeInMillis, true)
                }
                // The today button is checked against the month's days when the calendar layout is
                // expanded, and against the week's days otherwise.
                val calendars = if (layout_calendar.isExpand) {
                    calendarView.currentMonthCalendars
                } else {
                    calendarView.currentWeekCalendars
                }
                updateTodayVisibility(calendars)
            }
        })
        // The listener's flag picks the month list when true and the week list when false.
        calendarView.setOnViewChangeListener {
            updateTodayVisibility(if (it) calendarView.currentMonthCalendars else calendarView.currentWeekCalendars)
        }
        iv_today.click {
            calendarView.scrollToCurrent()
        }
        rv_plan.adapter = planAdapter
        // The parent StudyFragment gets 0f when scrolling stops and null while scrolling. If the
        // parent is another type, nothing is sent.
        rv_plan.addOnScrollListener(object : RecyclerViewScrollListener() {
            override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
                super.onScrollStateChanged(recyclerView, newState)
                (parentFragment as? StudyFragment)?.animNewbieNotice(if (newState == RecyclerView.SCROLL_STATE_IDLE) 0f else null)
            }
        })
        tv_week_schedule.click {
            // The dialog stays null until the week schedule list arrives, so an earlier tap does
            // nothing.
            weekScheduleDialog?.show()
        }
        tv_plan_more.click {
            internalStartActivity(requireActivity(), MorePlanListActivity::class.java,
                "from_source" to getViewName()
            )
        }
    }

    override fun onVisible(isFirstVisible: Boolean) {
        super.onVisible(isFirstVisible)
        MBA_Display.reportTabNavigationDisplay(
            getViewName(),
            parentFragment?.getViewName()
        )
        // Only the first visit loads month markers, the current day's tasks, attendance and the
        // week schedule, all for the present time.
        if (isFirstVisible) {
            presenter?.taskMonth(currentTimeInMillis)
            // 拉取当日计划
            presenter?.fetchTodayPlanTask(currentTimeInMillis)
            // 签到
            presenter?.checkAttendance()
            // 周计划列表
            presenter?.weekScheduleList()
        } else {
            // Later visits leave the decision to reload to the presenter, which is flagged by
            // setNeedRefresh from clicks and bus events.
            presenter?.checkRefresh()
        }
    }

    override fun loadData() {
        // Shows the none state. Content appears only once provideTodayPlan calls showContent.
        stateLayout.showNone()
    }

    override fun weekSchedule(weekScheduleFlag: Boolean?) {
        // A null flag counts as false, so the button and its divider stay hidden.
        tv_week_schedule.visibility = if (weekScheduleFlag == true) View.VISIBLE else View.GONE
        view_line.visibility = if (weekScheduleFlag == true) View.VISIBLE else View.GONE
    }

    // 周计划
    private var weekScheduleDialog: DialogLayer? = null

    // 周计划
    override fun weekSchedule(weekScheduleBean: List<WeekScheduleBean>) {
        // Each new list replaces the dialog, and the old reference is dropped.
        weekScheduleDialog = null
        weekScheduleDialog = requireContext().weekScheduleDialog(weekScheduleBean)
    }

    override fun provideClueConsultData(crmClueBean: CrmClueBean, entranceId: String) {
        activity?.let {
            // Runs only while the fragment has an activity. The presenter's joinPlanResult is
            // passed as the default plan document.
            ClueReportWechatAddHandler(it)
                .defaultPlanDoc()
                .setDefaultPlanDoc(presenter?.joinPlanResult)
                .setCrmClue(crmClueBean)
                .setEntranceId(entranceId)
                .report()
        }
    }

    override fun onShowPaperRecordDialog(goOn: () -> Unit, delete: () -> Unit) {
        val dialog = buildTitleDialog(
            activity,
            R.string.ques_exam_goon_alert,
            R.string.ques_exam_goon,
            R.string.ques_exam_restart,
            { goOn() },
            { delete() })
        // buildTitleDialog can return null, and then nothing is shown.
        dialog?.show()
    }

    override fun taskMonth(taskMonthInfoBean: Map<String, Calendar>?, clearCache: Boolean) {
        // addSchemeDate adds markers, so without clearCache the markers already on the calendar
        // stay and the new ones are added alongside them.
        if (clearCache) {
            calendarView.clearSchemeDate()
        }
        calendarView.addSchemeDate(taskMonthInfoBean)
    }

    override fun provideTodayPlan(
        planEntity: List<MultiItemEntity>,
        flag: Boolean,
        userClick: Boolean,
    ) {
        // runCatching swallows any exception thrown while rendering, which can leave the list
        // partly updated with no error shown.
        runCatching {

            stateLayout.showContent()
            // A true flag removes the empty-state header before the list is filled.
            if (flag) {
                clearEmptyView()
            }

            planAdapter.run {
                setNewData(planEntity)
                // Everything is expanded first, then type 19 and 18 plan rows not marked
                // isUserExpand are collapsed again. getParentPosition gives a data position, so
                // headerLayoutCount is added to get the adapter position. For example, with an
                // empty header present, data position 2 becomes adapter position 3.
                expandAll()
                data.filter {
                    it.itemType == 19 || it.itemType == 18
                }
                    .forEach { item ->
                        // 折叠显示的Plan列表
                        if (item is PlanEntity) {
                            if (!item.isUserExpand) {
                                collapse(getParentPosition(item) + headerLayoutCount)
                            }
                        }
                    }
            }
            // Removing before adding keeps exactly one footer, and it is shown only when there is
            // data.
            planAdapter.removeFooterView(footerContentView)
            val data = planAdapter.data
            if (data.isNotEmpty()) {
                planAdapter.addFooterView(footerContentView)
            }
            // Only a user-triggered load jumps back to the top of the list.
            if (userClick) {
                rv_plan.scrollToPosition(0)
            }
        }
    }

    override fun notJoinPlan() {
        // Empty header with a visible action button that opens MorePlanListActivity.
        setEmptyView(true) {
            internalStartActivity(requireActivity(), MorePlanListActivity::class.java)
        }
    }

    override fun notConfigPlan() {
        setEmptyView()
    }

    override fun notNetWork() {
        stateLayout.showError(R.drawable.empty_not_newwork,
            requireContext().getString(R.string.not_net_work_refresh),
            requireContext().getString(
                R.string.com_refresh
            )
        )
        // Retry reloads the presenter's requestDay, which is the last requested day and not
        // necessarily today.
        stateLayout.setOnErrorClickListener {
            presenter?.run {
                fetchTodayPlanTask(requestDay)
            }
        }
    }

    override fun todayNotOtherPlan() {
        setEmptyView()
    }

    override fun showTaskDialog(courseTag: String) {
        requireContext().todayTaskDialog(courseTag).show()
    }

    private fun setEmptyView(showAction: Boolean = false, block: (() -> Unit)? = null) {
        // headerLayoutCount == 0 stops the same header being added twice on repeated empty
        // callbacks.
        if (planAdapter.headerLayoutCount == 0) {
            planAdapter.addHeaderView(headerContentView)
        }
        headerContentView.run {
            val ivAction = findViewById<ImageView>(R.id.iv_action)
            // The click listener is replaced on every call, so only the latest block runs.
            if (showAction) {
                ivAction.visible()
                ivAction.setOnClickListener {
                    block?.invoke()
                }
            } else {
                ivAction.gone()
            }
        }
    }

    private fun onRefreshTaskStatus(position: Int, tasked: Taskd) {
        // Status 0 and 2 show toasts, with a separate message for type 4098 under status 0, and 1
        // routes to routeUrl with a from param added. Any other value does nothing, but the row is
        // still redrawn.
        when (tasked.taskdStatus) {
            0 -> {
                if (tasked.taskdType == 4098) {
                    toastLong(R.string.study_1v1_contact_teacher_up_class)
                    // The class teacher's WeChat card of this plan, to arrange the 1v1 class.
                    ContactTeacherActivity.start(requireContext(), tasked.dxRole)
                } else {
                    toastLong(R.string.live_not_start)
                }
            }
            2 -> {
                toastLong(R.string.live_yet_end)
            }
            1 -> {
                MbaRouter.routerWithUrl(tasked.routeUrl, urlInterceptor = {
                    it.addFromParam("学习页")
                })
            }
        }
        // position is the index the adapter passed to onLiveClick.
        planAdapter.notifyItemChanged(position)
    }

    private fun clearEmptyView() {
        planAdapter.removeHeaderView(headerContentView)
    }

    private fun updateTodayVisibility(visibleCalendars: List<Calendar>?) {
        // iv_today is null-checked because this runs from calendar listeners. The button hides
        // only when the selected day is today and today is among the visible days. For example, if
        // today is selected and the user swipes to next month, it shows again.
        iv_today?.run {
            // 选中今天且今天在当前可见范围内时隐藏
            val visibility =
                if (calendarView.selectedCalendar?.isCurrentDay != true
                    || visibleCalendars?.any { it.isCurrentDay } != true
                ) {
                    View.VISIBLE
                } else {
                    View.GONE
                }
            setVisibility(visibility)
        }
    }

    @Subscriber
    private fun handleEvent(event: BusEvent) {
        // Events that arrive while the fragment is detached are ignored, since the handlers use
        // the presenter and requireContext-dependent work.
        if (!isAdded) {
            return
        }
        when (event.eventId) {
            // These ids call setNeedRefresh with false, and the next group passes true.
            BusEvent.EVENT_COURSE_PRACTICE_COMPLETE,
            BusEvent.EVENT_COURSE_RECORD_UPDATE,
            BusEvent.EVENT_PLAN_SORT,
            BusEvent.EVENT_DATUM_DOWNLOAD_COMPLETE,
            BusEvent.EVENT_EXAM_SUBMIT_SUCCESS,
            -> presenter?.setNeedRefresh(false)

            BusEvent.EVENT_PLAN_CHANGE_TIME,
            BusEvent.EVENT_PLAN_JOIN_SUCCESS,
            BusEvent.EVENT_PLAN_QUIT_SUCCESS,
            15,
            BusEvent.EVENT_LOGIN_SUCCESS,
            68,
            BusEvent.EVENT_CHANGE_STUDY_PROGRAM,
            -> {
                // Event 117 also drops the stored expand state for the plan id carried in
                // event.obg before flagging a refresh.
                when (event.eventId) {
                    BusEvent.EVENT_PLAN_QUIT_SUCCESS -> {
                        presenter?.removeExpandByPlanId(event.obg.toString())
                    }
                    else -> {}
                }
                presenter?.setNeedRefresh(true)
            }

            BusEvent.EVENT_CHANGE_PROJECT -> {
                presenter?.setNeedRefresh(true)
            }

            BusEvent.EVENT_LESSON_PLAN_QUIT,
            BusEvent.EVENT_LESSON_PLAN_UPDATE,
            -> {
                // Event 141 clears the expand state for its plan id the same way, and 142 only
                // flags a refresh.
                when (event.eventId) {
                    BusEvent.EVENT_LESSON_PLAN_QUIT -> {
                        presenter?.removeExpandByPlanId(event.obg.toString())
                    }
                    else -> {}
                }
                presenter?.setNeedRefresh(true)
            }

            BusEvent.EVENT_CHANGE_STUDY_DAY,
            -> {

                // The presenter decides from event.obg's text whether a day should be requested.
                // If so, it calls back with year, month and day, and the calendar scrolls there.
                presenter?.shouldRequestDay(event.obg?.toString()) { year, month, day ->
                    calendarView
                        .scrollToCalendar(year, month, day)
                }
            }

            else -> {}
        }
    }
}
