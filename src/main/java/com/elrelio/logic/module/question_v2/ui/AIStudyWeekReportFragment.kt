/*
 * Shows one week's study report, either for a single subject tab or for the combined "all" tab. A
 * presenter fetches the report and hands it back through provideAIWeekReportSubject. initView
 * copies the subject id and week from the newInstance arguments into the presenter. onVisible
 * compares the host activity's current week with the week last requested, then either requests
 * again or resumes the presenter's polling; onInvisible pauses it. The render method always fills
 * the trend chart and then branches on isAllTab, and subject tabs keep the full special list in
 * specialAllList, which renderSpecialList slices according to specialExpanded.
 */
package com.elrelio.logic.module.question_v2.ui

import android.graphics.Color
import android.graphics.Typeface
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.core.os.bundleOf
import androidx.recyclerview.widget.RecyclerView
import com.bridato.flexiblerichtextview.FlexibleRichTextView
import com.elneren.common.ext.color
import com.elneren.common.ext.getSpFloat
import com.elneren.common.ext.internalStartActivity
import com.elneren.common.ext.orZero
import com.elneren.common.util.BaselineShiftSpan
import com.elneren.common.util.BottomBaselineAlign
import com.elneren.common.util.SpanUtils
import com.elneren.common.util.click
import com.elrelio.common.res.constant.BusEvent
import com.elrelio.common.ui.AIStatusView
import com.elrelio.common.ui.ComEmptyView
import com.elrelio.logic.R
import com.elrelio.logic.module.mine.ui.PlusCenterActivity
import com.elrelio.logic.module.question_v2.adapter.DegreeWeekSpecialAdapter
import com.elrelio.logic.module.question_v2.constracts.AIStudyWeekChildReportPresenter
import com.elrelio.logic.module.question_v2.constracts.AIStudyWeekChildReportView
import com.elrelio.logic.module.question_v2.dialog.SSATipsMsgDialog
import com.elrelio.logic.module.question_v2.view.AIScoreLineChartView2
import com.elrelio.logic.module.question_v2.view.ScorePoint
import com.elrelio.logic.sys.base.BaseMvpFragment
import com.elrelio.logic.sys.ext.getNumberFontType
import com.elrelio.logic.sys.router.MbaRouter
import com.elrelio.logic.sys.widget.CustomTextView
import com.elrelio.logic.sys.widget.WeekRepportColumViewV2
import com.elrelio.service_lib.api.bean.AIWeekReportBean
import com.elrelio.service_lib.api.bean.SSADegreeTrendResult
import com.elrelio.service_lib.api.bean.Special
import com.elrelio.service_lib.api.bean.WeekReportItem
import kotlin.LazyThreadSafetyMode
import org.simple.eventbus.Subscriber

/**
 * 通用周报 子模块 Fragment
 *
 * **页面定位**
 * 承载单学科的周报详情，目标周优先取宿主 [AIStudyWeekReportActivity] 的当前周。
 *
 * **关键能力**
 * - 分数走折线图 (AIScoreLineChartView2)；
 * - 学习时长柱状图 / 本周做题数 / 正确率卡仅在「全部」Tab 展示；学科 Tab 展示预测分 / 考点等
 * - 轮询：由 [onVisible] 与 [onInvisible] 控制恢复与暂停
 * - 展开状态：[specialExpanded] 成员级布尔，set 数据源时重置为折叠
 *
 * **Tab 分支**
 * - [isAllTab]=true：显示学习时长图 / 做题数与正确率卡 / AI 总结；
 * - [isAllTab]=false：显示预测分、AI 总结、考点区块与 plan_study。
 */
class AIStudyWeekReportFragment : BaseMvpFragment<AIStudyWeekChildReportPresenter>(),
    AIStudyWeekChildReportView {
    companion object {
        /**
         * Upper bound on rows while the special list is collapsed: a list of 5 shows 3 plus the
         * expand toggle, while a list of 3 shows all rows and hides the toggle.
         */
        private const val MAX_COLLAPSED_SIZE = 3

        @JvmStatic
        fun newInstance(
            subjectId: Int,
            isAll: Boolean,
            weekStart: String?
        ): AIStudyWeekReportFragment {
            // weekStart may be null here, in which case getString(WEEK_START) later returns null
            // and initView falls back to an empty string.
            val args = bundleOf(
                SUBJECT_ID to subjectId,
                IS_ALL to isAll,
                WEEK_START to weekStart
            )
            return AIStudyWeekReportFragment().apply { arguments = args }
        }

        private const val SUBJECT_ID = "subjectId"
        private const val IS_ALL = "isAll"
        private const val WEEK_START = "weekStart"
        private const val SMALL_UNIT_SIZE_SP = 14

    }

    /**
     * Read once on first access; when the fragment has no arguments it behaves as a subject tab
     * rather than the all tab.
     */
    private val isAllTab: Boolean by lazy(LazyThreadSafetyMode.NONE) {
        arguments?.getBoolean(IS_ALL) ?: false
    }

    override fun providePresenter(): AIStudyWeekChildReportPresenter = AIStudyWeekChildReportPresenter(
        this
    )

    override fun loadData() {

    }

    override fun provideViewRes(): Int = R.layout.fragment_ai_study_week_report

    override fun useEventBus(): Boolean = true



    override fun initView() {
        // Seeds the presenter before any request is made; a missing subject id becomes 0 through
        // orZero.
        presenter?.selectWeekStart = arguments?.getString(WEEK_START)?:""
        presenter?.subjectId = (arguments?.getInt(SUBJECT_ID)).orZero()
        view!!.findViewById<WeekRepportColumViewV2>(R.id.week_report_colum).setXLineColor(Color.parseColor("#D3D3D3"))
        view!!.findViewById<WeekRepportColumViewV2>(R.id.week_report_colum).setShaderColor(Color.parseColor("#FFCED2FF"), Color.parseColor("#FFF5F8FF"))
        // Subject ids 1 and 2 get the 考点分析 heading and a presenter trend check on item tap; every
        // other id gets 题型分析 and opens the knowledge detail page directly.
        view!!.findViewById<TextView>(R.id.tv_special).text = if (presenter?.subjectId  == 1 || presenter?.subjectId == 2 ) "考点分析" else "题型分析"
        // The special list, its toggle and its adapter are wired only on subject tabs; the all tab
        // never binds specialAdapter to the RecyclerView.
        if (!isAllTab ) {
            // 考点列表默认折叠 + 前端展开/收起；换数据时重置为折叠态。
            view!!.findViewById<LinearLayout>(R.id.ll_special_expanded).setOnClickListener() {
                 // The toggle only flips the member flag and re-slices specialAllList, so
                 // expanding or collapsing needs no new request.
                 specialExpanded = !specialExpanded
                 renderSpecialList()
             }

            view!!.findViewById<RecyclerView>(R.id.rv_special).apply {
                // This empty view appears whenever renderSpecialList passes an empty list, for
                // example when specialList is null.
                specialAdapter.setEmptyView(
                    ComEmptyView.EmptyViewBuilder(requireContext())
                        .setIcon(R.drawable.ic_ai_class_plan_empty)
                        .setMsg("暂无明显数据变化")
                        .build()
                )

                specialAdapter.setOnItemChildClickListener { _, view, position ->
                    when (view.id) {
                        R.id.ll_degree_week -> {
                            // A position with no item ends the handler without doing anything.
                            val item = specialAdapter.getItem(position)?:return@setOnItemChildClickListener
                            if (presenter?.subjectId  == 1 || presenter?.subjectId == 2 ) {
                                // For these subjects the tap is routed through the presenter
                                // instead of opening a page here.
                                presenter?.degreeTrendCheck(item.knowSpecialId.orZero())
                            }else {
                                goDetailsKnowledgePage(item.knowSpecialId.orZero())
                            }
                        }
                    }

                }
                adapter = specialAdapter
            }
        }
    }




    /**
     * 职责：
     *  1. 分数走折线图
     *  2. allTab 真实数据渲染学习时长、本周做题/正确率、AI 状态卡
     *  3. 非 all：预测分、AI 状态卡、考点展开列表、plan_study
     */
    override fun provideAIWeekReportSubject(data: AIWeekReportBean?) {
        // The chart and the empty placeholder always take opposite visibilities: a null or empty
        // trendList hides the chart and shows the placeholder.
        view!!.findViewById<AIScoreLineChartView2>(R.id.line_chart).visibility = if (data?.trendList.isNullOrEmpty() ) View.GONE else View.VISIBLE
        view!!.findViewById<LinearLayout>(R.id.ll_empty_content).visibility = if (data?.trendList.isNullOrEmpty() ) View.VISIBLE else View.GONE
        if (!data?.trendList.isNullOrEmpty()){
            // Each trend entry becomes a ScorePoint of score, label and week start; the chart's
            // upper bound comes from predictScoreMax, or 0 when it is absent.
            view!!.findViewById<AIScoreLineChartView2>(R.id.line_chart)
                .setPrimaryColor(Color.parseColor("#FF415DEE"))
                .setFillGradientColors(
                    Color.parseColor("#243B3EF9"),
                    Color.parseColor("#00FFFFFF")
                )
                .setShouldScrollToEnd(true)
                .setData(
                    data?.trendList?.map { trend ->
                        ScorePoint(
                            trend.predictScore,
                            trend.weekStartName,
                            trend.weekStart
                        )
                    } ?: emptyList(),
                    data?.predictScoreMax ?: 0
                )
                // 选中宿主当前周
                .selectDate(hostWeekStart())
        }
        view!!.findViewById<LinearLayout>(R.id.ll_study_ques).visibility =  if (isAllTab ) View.VISIBLE else View.GONE
        // The membership wording appears only when the summary is not ready (conditionFlag other
        // than 2) and plusUserFlag is exactly false; a null flag keeps the plan wording. The click
        // handler below tests the same condition.
        view!!.findViewById<TextView>(R.id.tv_view_ai_plan).text = if (data?.conditionFlag != 2 && data?.plusUserFlag == false) "开通AI会员，生成AI总结" else  "查看AI提升方案"

        view!!.findViewById<TextView>(R.id.tv_view_ai_plan).apply { 
            if (isAllTab){
                 // && binds tighter than ||, so on the all tab the button shows when the summary
                 // is ready with feebleEnable true, or for a non-member whose conditionFlag is 0.
                 visibility = if (data?.conditionFlag == 2 && data?.feebleEnable == true  || (data?.plusUserFlag == false && data?.conditionFlag == 0)) View.VISIBLE else View.GONE
            }
        }
        if (isAllTab){
            view!!.findViewById<TextView>(R.id.tv_study_time).apply {
                // A null name or unit renders as an empty string, leaving only the prefix and
                // whatever value is present.
                text = SpanUtils().append("总共学习").append(data?.courseTimeWeekName ?: "")
                    .setForegroundColor(Color.parseColor("#415DEE"))
                    .append(data?.courseTimeWeekUnit ?: "").create()
            }
            view!!.findViewById<TextView>(R.id.tv_percent_rank).apply {
                text = SpanUtils().append("超过").append("${data?.percentRank}%")
                    .setForegroundColor(Color.parseColor("#415DEE"))
                    .append("用户").create()
            }

            view!!.findViewById<WeekRepportColumViewV2>(R.id.week_report_colum)
                .setData(data?.dailyTimeLongList?.map {
                    // Each daily entry becomes a WeekReportItem whose third field is always an
                    // empty string.
                    WeekReportItem(it.timeLong, it.timeLongName, "", it.dailyName,it.weekName)
                }?.toMutableList())


            view!!.findViewById<CustomTextView>(R.id.tv_ques_num).text = "${data?.quesCntWeek?:""}"
            view!!.findViewById<CustomTextView>(R.id.tv_ques_accuracy).text = "${data?.rightRatio?:""}"
            view!!.findViewById<AIStatusView>(R.id.ai_status_all).apply {
                // conditionFlag selects the card state: 0 not generated with a generate action, 1
                // loading, 2 summary content, 3 error with retry, 4 cannot generate. A null or
                // unlisted value calls nothing, so the card keeps its previous state.
                when(data?.conditionFlag) {
                    0 ->
                        showNotGenerated("生成AI总结后可查看", plusUserFlag = (data?.plusUserFlag?:false)) {
                            presenter?.genAIWeekReport()
                        }

                    1 -> showLoading("正在生成AI总结,请稍候...")
                    2 -> showAIContent(data?.summaryCondition?:"")
                    3 -> showGeneratedError("系统繁忙,生成AI总结失败") {
                        presenter?.genAIWeekReport()
                    }

                    4 -> showNoCanGenerated()
                }
            }
        }

        if (!isAllTab) {
            view!!.findViewById<TextView>(R.id.tv_view_ai_plan).apply {
                // On subject tabs this replaces the visibility chosen above: the button shows only
                // when plusUserFlag is false.
                visibility = if (data?.plusUserFlag == false) View.VISIBLE else View.GONE
            }
            view!!.findViewById<LinearLayout>(R.id.ll_score).visibility = View.VISIBLE
            view!!.findViewById<TextView>(R.id.tv_predict_score).apply {
                // Number in the numeric typeface, then " 分" at 14sp aligned to the number's
                // bottom. For example, "120" with changeScore 5 appends the up icon and
                // changeScoreName in score_up; -3 gives the down icon in score_down; 0 appends
                // nothing.
                val score = data?.predictScoreName ?: "--"
                val spanUtils = SpanUtils().append(score)
                    .setTypeface(getNumberFontType(requireContext()))
                    .append(" 分")
                    .setFontSize(SMALL_UNIT_SIZE_SP,true)
                    .setSpans(bottomAlignSpan(score, "分", getNumberFontType(requireContext())))
                // A null change becomes 0, so no arrow or change text is added.
                val changeScore = data?.changeScore.orZero()
                if (changeScore != 0) {
                    spanUtils.appendImage(
                        if (changeScore > 0) {
                            R.drawable.icon_ssa_up_1
                        } else {
                            R.drawable.icon_ssa_down_1
                        },
                        1
                    )
                        .append(data?.changeScoreName ?: "")
                        .setFontSize(SMALL_UNIT_SIZE_SP, true)
                        .setTypeface(getNumberFontType(requireContext()))
                        .setForegroundColor(
                            color(
                                requireContext(),
                                if (changeScore > 0) {
                                    R.color.score_up
                                } else {
                                    R.color.score_down
                                }
                            )
                        )
                }
                text = spanUtils.create()
            }

            view!!.findViewById<TextView>(R.id.tv_course_time_week).apply {
                // Same layout as the predicted score; a null value shows "--", which is also the
                // reference text for the unit alignment.
                val score = data?.courseTimeWeek ?: "--"
                text = SpanUtils().append(score)
                    .setTypeface(getNumberFontType(requireContext()))
                    .append(" 分钟")
                    .setFontSize(SMALL_UNIT_SIZE_SP,true)
                    .setSpans(bottomAlignSpan(score, "分钟", getNumberFontType(requireContext())))
                    .create()
            }

            view!!.findViewById<TextView>(R.id.tv_ques_cnt_week).apply {
                val score = data?.quesCntWeek ?: "--"
                text = SpanUtils().append(score)
                    .setTypeface(getNumberFontType(requireContext()))
                    .append(" 道")
                    .setFontSize(SMALL_UNIT_SIZE_SP,true)
                    .setSpans(bottomAlignSpan(score, "道", getNumberFontType(requireContext())))
                    .create()
            }

            // ---------- AI 总结状态区块 ----------

            view!!.findViewById<AIStatusView>(R.id.ai_summary_condition).apply {
                when(data?.conditionFlag) {
                    0 ->
                        showNotGenerated("生成AI总结后可查看", plusUserFlag = (data?.plusUserFlag?:false)) {
                            presenter?.genAIWeekReport()
                        }
                    1 -> showLoading("正在生成AI总结,请稍候...")
                    2 -> showAIContent(data?.summaryCondition?:"")
                    3 -> showGeneratedError("系统繁忙,生成AI总结失败") {
                        presenter?.genAIWeekReport()
                    }
                    4 -> showNoCanGenerated()
                }
            }

            // The special and plan sections show only when the summary is ready (2), yet the list
            // is still loaded and rendered for every other state.
            view!!.findViewById<LinearLayout>(R.id.ll_special).visibility =
                if (data?.conditionFlag == 2) View.VISIBLE else View.GONE
            specialAllList = data?.specialList.orEmpty()
            // New data always starts collapsed, whatever the user had chosen for the previous
            // week.
            specialExpanded = false
            renderSpecialList()

            view!!.findViewById<LinearLayout>(R.id.ll_plan_study).visibility =
                if (data?.conditionFlag == 2) View.VISIBLE else View.GONE
            view!!.findViewById<FlexibleRichTextView>(R.id.tv_plan_study).setText(
                data?.planStudy)
        }

        // The listener captures this call's data, so every render replaces it with one that reads
        // the latest report. Non-members without a ready summary go to PlusCenterActivity;
        // everyone else opens the improvement plan for the presenter's current week.
        view!!.findViewById<TextView>(R.id.tv_view_ai_plan).click {
            if (data?.conditionFlag != 2 && data?.plusUserFlag == false) {
                requireContext().internalStartActivity(PlusCenterActivity::class.java)
                return@click
            }
            AIStudySituationImprovePlanActivity.start(requireContext(), presenter?.selectWeekStart ?: "")
        }

    }

    /** 数字部分字号取自 tv_ques_num 的实际 textSize。 */
    private fun quesNumSizePx(): Float {
        // The TextView's textSize does not depend on visibility, so this works on subject tabs
        // too, where the containing block is hidden.
        return view!!.findViewById<CustomTextView>(R.id.tv_ques_num).textSize
    }

    /** 单位字号固定 14sp，与数字底部对齐；数字为空时按 "0" 计算。 */
    private fun bottomAlignSpan(
        refText: String,
        unit: String,
        typeface: Typeface
    ): BaselineShiftSpan = BottomBaselineAlign.of(
        refText.ifEmpty { "0" },
        quesNumSizePx(),
        typeface,
        unit,
        getSpFloat(SMALL_UNIT_SIZE_SP.toFloat())
    )

    /**
     * Flipped by the toggle and reset to false on every data render.
     */
    private var specialExpanded = false

    /**
     * Created on first use in initView and shared by the click handler and renderSpecialList.
     */
    private val specialAdapter by lazy(LazyThreadSafetyMode.NONE) {
        DegreeWeekSpecialAdapter()
    }

    /**
     * Full list from the last render; slicing happens on a copy, so this list itself is never
     * trimmed.
     */
    private var specialAllList: List<Special> = emptyList()

    /**
     * 按 [specialExpanded] 截得 adapter 数据；折叠 = 取前 [MAX_COLLAPSED_SIZE] 条，
     * 展开 = 全部。不超上限时展开按钮整区隐藏。
     */
    private fun renderSpecialList() {
        val total = specialAllList.size
        val canExpand = total > MAX_COLLAPSED_SIZE
        // Example: 5 items collapsed gives the first 3 and expanded gives all 5, while 2 items
        // always show in full with the toggle hidden.
        val shown = if (!specialExpanded && canExpand) {
            specialAllList.take(MAX_COLLAPSED_SIZE)
        } else {
            specialAllList
        }
        // toMutableList hands the adapter a new list, so adapter changes never reach
        // specialAllList.
        specialAdapter.setNewData(shown.toMutableList())
        view!!.findViewById<LinearLayout>(R.id.ll_special_expanded).visibility =
            if (canExpand) View.VISIBLE else View.GONE
        if (canExpand) {
            view!!.findViewById<TextView>(R.id.tv_special_expanded).text = if (specialExpanded) "收起" else "展开"
            // The arrow rotates to an absolute angle, 270 when expanded and 90 when collapsed,
            // over 220 ms, so repeated taps always settle on one of those two positions.
            view!!.findViewById<ImageView>(R.id.iv_expanded_line).animate().apply {
                val angle = if (specialExpanded) 270f else 90f
                rotation(angle).setDuration(220).start()
            }
        }
    }

    override fun goDetailsKnowledgePage(knowSpecialId: Long) {
        // A null subject id becomes 0 before the page opens.
        DetailsKnowledgeActivity.start(requireContext(),presenter?.subjectId.orZero(),knowSpecialId)
    }

    override fun showTipsDialog(knowledgeId: Long, result: SSADegreeTrendResult) {
        // The dialog shows the exam count, and its action routes to examUrl from the same result.
        SSATipsMsgDialog(requireContext(),
            result.examCnt
        ) {
            MbaRouter.routerWithUrl(result.examUrl)
        }.show()

    }



    /**
     * 可见时：目标周变化或收到刷新事件则重新请求，否则恢复轮询。
     */
    override fun onVisible(isFirstVisible: Boolean) {
        super.onVisible(isFirstVisible)
        // The host's week wins over the argument, so a week changed in the host while this page
        // was hidden causes a reload when the page becomes visible.
        val weekStart = hostWeekStart()
        val needRefresh =
            requestedWeekStart != weekStart || this.needRefresh
        if (needRefresh) {
            // The flag is cleared before the request, so an event that arrives while loading sets
            // it again for the next visible pass.
            if (this.needRefresh) {
                this.needRefresh = false
            }
            requestData(weekStart)
        } else {
            // 切回可见，恢复轮询
            presenter?.resumeLoop()
        }
    }

    override fun onInvisible() {
        super.onInvisible()
        // Polling stops while the page is hidden; onVisible resumes it only when no reload is
        // needed.
        presenter?.pauseLoop()
    }

    /** 需要展示数据时调用：绑定目标周并请求周报数据。 */
    fun requestData(selectWeekStart: String? = null) {
        // A null argument keeps the presenter's current week, and requestedWeekStart records the
        // week actually requested so that onVisible can compare against it.
        if (selectWeekStart != null) {
            presenter?.selectWeekStart = selectWeekStart
        }
        this.requestedWeekStart = presenter?.selectWeekStart
        presenter?.aiWeekReportSubject()
    }

    override fun onDestroyView() {
        // A null value never equals the host's non-null week string, so the first onVisible after
        // the view is recreated always requests again.
        requestedWeekStart = null
        super.onDestroyView()
    }

    /** 本 Fragment 负责展示的目标周：优先取宿主 Activity 的当前周，否则取参数中的 weekStart。 */
    private fun hostWeekStart(): String {
        // Falls back to the argument week, or an empty string when neither source gives one.
        val weekStart = (activity as? AIStudyWeekReportActivity)?.currentWeekStart()
            ?: (arguments?.getString(WEEK_START).orEmpty())
        return weekStart
    }

    @Subscriber
    private fun handleEvent(event: BusEvent) {
        when(event.eventId) {

            // Event 27 only sets the flag; even a visible page does not reload until its next
            // onVisible.
            BusEvent.EVENT_UPDATE_USER_PROFILE -> {
                // 标记需刷新，下次可见时重新请求
                needRefresh = true

            }
        }
    }

    /**
     * Set by handleEvent and cleared in onVisible just before the reload it triggers.
     */
    private var needRefresh = false

    /** 缓存上次请求时的 weekStart；与当前页 weekStart 不一致时强制拉数据。 */
    private var requestedWeekStart: String? = null
}
