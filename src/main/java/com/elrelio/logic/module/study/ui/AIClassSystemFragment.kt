/*
 * Page 2 of the study tab for users with the aidx role: the AI class system. Each time the page
 * becomes visible it asks the presenter for the plan status (the presenter polls every 3 s while
 * the plan or today's tasks are being generated) and stops polling when the page is hidden. The
 * status decides what the bottom card (AIClassBottomTipsView) shows: generating, failed, overdue,
 * habit training, rearrangement, reset, restudy or stage hints; with a plan for today the list
 * shows today's tasks on a white card, where a task row can be swiped open to skip it.
 */
package com.elrelio.logic.module.study.ui

import android.view.MotionEvent
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.core.view.isVisible
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.chad.library.adapter.base.entity.MultiItemEntity
import com.elneren.common.util.click
import com.elrelio.common.ui.ViewBinderHelper
import com.elrelio.logic.R
import com.elrelio.logic.module.study.adapter.AIClassStudyCalendarAdapter
import com.elrelio.logic.module.study.adapter.WhiteCardDecoration
import com.elrelio.logic.module.study.constracts.AIClassSystemPresenter
import com.elrelio.logic.module.study.constracts.AIClassSystemView
import com.elrelio.logic.module.study.view.AIClassBottomTipsView
import com.elrelio.logic.sys.base.BaseMvpFragment
import com.elrelio.logic.sys.router.MbaRouter
import com.misalix.router.RouterRegex
import com.elrelio.service_lib.api.bean.AIClassConfigBean
import com.elrelio.service_lib.api.bean.AIClassPlanTaskd
import com.elrelio.service_lib.api.bean.DailyTaskStatsBean
import per.goweii.anylayer.AnyLayer

/**
 * Page content is rebuilt from every aiClassStatus call. The task list and the bottom card never
 * show together (see showList), and a status that the when does not name falls through to today's
 * task list.
 */
class AIClassSystemFragment : BaseMvpFragment<AIClassSystemPresenter>(), AIClassSystemView {

    /**
     * Tracks which task rows are swiped open, keyed by task id. It is shared by the adapter and
     * the tap listener in initView, which closes rows through it.
     */
    private val viewBinderHelper = ViewBinderHelper()

    /**
     * presenter is nullable, so a skip tap does nothing while no presenter exists.
     */
    private val taskAdapter = AIClassStudyCalendarAdapter(viewBinderHelper).apply {
        doOnSkipClick = { presenter?.skipTask(it) }
    }

    override fun provideViewRes(): Int = R.layout.fragment_ai_class_system

    override fun providePresenter(): AIClassSystemPresenter = AIClassSystemPresenter(this)

    override fun useEventBus(): Boolean = false

    override fun initView() {
        // One decoration instance both draws the white card and receives touches, so drawing and
        // touch handling work on the same object.
        val decoration = WhiteCardDecoration()
        requireView().findViewById<RecyclerView>(R.id.rv_ai_class_task).apply {
            layoutManager = LinearLayoutManager(requireContext())
            adapter = taskAdapter
            addItemDecoration(decoration)
            addOnItemTouchListener(decoration)
            // A tap anywhere but on an opened skip button closes the opened rows.
            addOnItemTouchListener(object : RecyclerView.SimpleOnItemTouchListener() {
                override fun onInterceptTouchEvent(rv: RecyclerView, e: MotionEvent): Boolean {
                    // Acts only on ACTION_DOWN. A down on an opened skip button leaves rows open
                    // so that button's click can land. Returning false never steals the gesture,
                    // so rows still get the tap.
                    if (e.actionMasked == MotionEvent.ACTION_DOWN && !rv.isTouchOnOpenedSkip(e)) {
                        // Only AIClassPlanTaskd rows carry the id the helper is keyed by; other
                        // row types are skipped.
                        taskAdapter.data.filterIsInstance<AIClassPlanTaskd>().forEach {
                            viewBinderHelper.closeLayout(it.id)
                        }
                    }
                    return false
                }
            })
        }
        // Opens the AI class study plan screen.
        requireView().findViewById<TextView>(R.id.tv_ai_class_plan).click {
            MbaRouter.router(RouterRegex.AI_CLASS_PLAN)
        }
        // The reset icon opens the same panel as the reset status. Its visibility is set in
        // aiClassStatus.
        requireView().findViewById<ImageView>(R.id.iv_ai_class_reset).click { showResetPanel() }
    }

    /**
     * Nothing loads here. Loading is driven by onVisible, so the status is fetched again each time
     * the page shows.
     */
    override fun loadData() = Unit

    override fun onVisible(isFirstVisible: Boolean) {
        super.onVisible(isFirstVisible)
        // Each time the page becomes visible it requests the status again, which restarts the
        // presenter's polling.
        presenter?.aiClassConfig()
    }

    override fun onInvisible() {
        super.onInvisible()
        // Stops polling while the page is hidden, so no status callbacks arrive for a page the
        // user cannot see.
        presenter?.cancelAIClassConfig()
    }

    /**
     * Looked up on every access; requireView throws when the view is gone, so callers must run
     * while it exists.
     */
    private val bottomTips: AIClassBottomTipsView
        get() = requireView().findViewById(R.id.ai_class_bottom_tips)

    override fun aiClassStatus(aidxConfig: AIClassConfigBean, dailyTaskStats: DailyTaskStatsBean?) {
        // Callbacks can arrive after the view is destroyed. Returning here keeps the requireView
        // calls below from throwing.
        view ?: return
        requireView().findViewById<TextView>(R.id.tv_ai_class_stage).text =
            if (aidxConfig.aidxStatus == AIClassConfigBean.AIDX_NETWORK_ERROR) ""
            else "${aidxConfig.timeLongUnstudyCurStageName}  距离考试还有${aidxConfig.examRemainDay}天"
        // Shown only when the last stats say resetEnable is true; null stats hide the icon.
        requireView().findViewById<ImageView>(R.id.iv_ai_class_reset).isVisible = dailyTaskStats?.resetEnable == true
        // With no stats, the cards get an empty remark.
        val remark = dailyTaskStats?.remark.orEmpty()
        // The list is hidden first, and only the else branch turns it back on. Every named status
        // therefore shows the bottom card.
        showList(false)
        when (aidxConfig.aidxStatus) {
            AIClassConfigBean.AIDX_NETWORK_ERROR ->
                bottomTips.showErrorView("网络请求失败，请刷新", "刷新") { presenter?.aiClassConfig() }
            AIClassConfigBean.AIDX_STATUS_GEN_WAIT, AIClassConfigBean.AIDX_STATUS_GEN_DOING ->
                bottomTips.showLoadingView()
            AIClassConfigBean.AIDX_STATUS_TODAY_GENING ->
                bottomTips.showLoadingView("今日任务生成中...")
            AIClassConfigBean.AIDX_STATUS_GEN_FAIL ->
                bottomTips.showErrorView("AI学习计划生成失败", "重新生成") { presenter?.regenerateAidxPlan() }
            AIClassConfigBean.AIDX_STATUS_DEADLINE ->
                bottomTips.showView2("学习计划已逾期", remark, "重新开始") { presenter?.restartStudy() }
            AIClassConfigBean.AIDX_STATUS_HABIT_WAIT_EASY, AIClassConfigBean.AIDX_STATUS_HABIT_WAIT_HARD,
            AIClassConfigBean.AIDX_STATUS_HABIT_FAIL, AIClassConfigBean.AIDX_STATUS_EXERCISE ->
                bottomTips.showView2("习惯养成", remark, "随机练一练") { presenter?.exerciseRandomQuestion() }
            AIClassConfigBean.AIDX_STATUS_REARRANGE_OVERFLOW, AIClassConfigBean.AIDX_STATUS_REARRANGE_EXPIRE ->
                bottomTips.showView3("今日任务需要重新安排", remark, "重新安排", "保持不变",
                    { presenter?.rearrangeTodaySubjectList() }, { presenter?.rearrangeTodayClear() })
            // Only requests the dialog data; the bottom card is not refilled here, and the dialog
            // opens in restudyDayDialog.
            AIClassConfigBean.AIDX_STATUS_RESTUDY_DAY_WAIT_CONFIRM -> presenter?.getRestudyDayDialog()
            // The reset status opens the reset panel directly, without waiting for a tap on the
            // icon.
            AIClassConfigBean.AIDX_STATUS_RESET -> showResetPanel()
            AIClassConfigBean.AIDX_STATUS_STAGE_NEXT, AIClassConfigBean.AIDX_STATUS_STAGE_EXAM ->
                bottomTips.showView2("阶段提示", remark, "重置阶段") { presenter?.resetStage() }
            // ALL_FINISH and LAST_DAY both show the "plan finished" text; only TODAY_NO_PLAN shows
            // the no-tasks text.
            AIClassConfigBean.AIDX_STATUS_ALL_FINISH, AIClassConfigBean.AIDX_STATUS_LAST_DAY,
            AIClassConfigBean.AIDX_STATUS_TODAY_NO_PLAN ->
                bottomTips.showView1(if (aidxConfig.aidxStatus == AIClassConfigBean.AIDX_STATUS_TODAY_NO_PLAN) "今日无任务" else "学习计划已全部完成", remark)
            else -> {
                // Plan running: today's tasks (have / finished / confirmed restudy / habit done).
                showList(true)
                // The list is filled later, when the presenter answers through dailyTaskList.
                presenter?.getDailyTaskList()
            }
        }
    }

    /**
     * Keeps the list and the bottom card mutually exclusive: showing one always hides the other.
     */
    private fun showList(show: Boolean) {
        requireView().findViewById<RecyclerView>(R.id.rv_ai_class_task).isVisible = show
        bottomTips.isVisible = !show
    }

    /**
     * The reset panel: rearrange today, change habits (class time), restart, or change the aim;
     * each entry follows the enable flags of the last daily stats.
     */
    private fun showResetPanel() {
        // Reads the stats the presenter last cached. When they are null, every enable flag below
        // is passed as false.
        val stats = presenter?.dailyTaskStats
        showList(false)
        // Closing the panel, or the class time view opened from "change habits", requests the
        // status again, so the page returns to whatever the server reports.
        bottomTips.showResetView1(
            aimChangeEnable = stats?.aimChangeEnable == true,
            habitChangeEnable = stats?.habitChangeEnable == true,
            reStudyEnable = stats?.reStudyEnable == true,
            rearrangeTodayEnable = stats?.rearrangeTodayEnable == true,
            rearrangeToday = { presenter?.rearrangeTodaySubjectList() },
            habitChange = {
                bottomTips.showClassTimeSelectionView(onClose = { presenter?.aiClassConfig() }) { way, days, week, weekEnd ->
                    presenter?.habitFlagReset(way, days, week, weekEnd)
                }
            },
            reStart = { presenter?.restartStudy() },
            aimChangeClick = { MbaRouter.routerWithUrl(stats?.aimChangeUrl) },
            close = { presenter?.aiClassConfig() }
        )
    }

    /**
     * Replaces the whole list; opened-row state lives in viewBinderHelper, keyed by id.
     */
    override fun dailyTaskList(info: List<MultiItemEntity>?) {
        taskAdapter.setNewData(info)
    }

    /**
     * A null subject list is shown as empty. Left keeps today as is through rearrangeTodayClear;
     * right sends the chosen subjects and time length to rearrangeToday.
     */
    override fun rearrangeTodaySubjectList(subject: List<Int>?) {
        showList(false)
        bottomTips.showResetView(subject.orEmpty(), onClose = { presenter?.aiClassConfig() },
            onLeftClick = { presenter?.rearrangeTodayClear() },
            onRightClick = { subjects, timeLong -> presenter?.rearrangeToday(subjects, timeLong) })
    }

    /**
     * Lists the days to study again (read-only rows) with the last study date; confirming or
     * cancelling is sent to the presenter.
     */
    override fun restudyDayDialog(mData: List<MultiItemEntity>, lastStudyDate: String) {
        // Touching outside does not close it, so the user has to pick confirm or cancel. Either
        // button dismisses the dialog and then informs the presenter.
        AnyLayer.dialog(requireContext())
            .contentView(R.layout.dialog_ai_class_restudy_day)
            .backgroundDimDefault()
            .cancelableOnTouchOutside(false)
            .bindData { layer ->
                layer.requireView<TextView>(R.id.tv_restudy_date).text = "上次学习：$lastStudyDate"
                layer.requireView<RecyclerView>(R.id.rv_restudy_day).apply {
                    layoutManager = LinearLayoutManager(context)
                    // Built with data but no ViewBinderHelper and no skip callback, unlike the
                    // page's own adapter.
                    adapter = AIClassStudyCalendarAdapter(data = mData)
                }
            }
            .onClickToDismiss({ _, v ->
                if (v.id == R.id.tv_restudy_confirm) presenter?.confirmRestudy() else presenter?.cancelRestudy()
            }, R.id.tv_restudy_confirm, R.id.tv_restudy_cancel)
            .show()
    }

    /**
     * Forwards the arrange way to the bottom card, which renders the class time hint.
     */
    override fun showClassTimeTips(arrangeWay: Int) {
        bottomTips.showClassTimeTips(arrangeWay)
    }
}
