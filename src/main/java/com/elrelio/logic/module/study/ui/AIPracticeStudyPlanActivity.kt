/*
 * Shows an AI training study plan. The presenter fetches the plan report and hands it back through
 * provideStudyPlan, which fills the target, the suggestion, the summary, the per-subject score
 * lines and the progress blocks. Week labels arrive through provideWeekLabel. When the label
 * adapter reports a refresh or a selection, the presenter fetches that week, and provideWeeDetail
 * fills the weekly overview and the detail list. The evaluate button drives the AI summary states:
 * a tap shows the in-progress state at once, then the presenter polls and reports each new state
 * back through refreshAIEvaluate.
 */
package com.elrelio.logic.module.study.ui

import android.graphics.Color
import android.text.SpannableStringBuilder
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.elrelio.logic.R
import com.elneren.common.ext.getFontType
import com.elneren.common.util.SpanUtils
import com.elneren.common.util.click
import com.elrelio.logic.module.study.adapter.AIPracticeStudyPlanWeekAdapter
import com.elrelio.logic.module.study.adapter.AISTStudyPlanWeekLabelAdapter
import com.elrelio.logic.module.study.adapter.SubjectBlockBean
import com.elrelio.logic.module.study.constracts.AIPracticeStudyPlanPresenter
import com.elrelio.logic.module.study.constracts.AIPracticeStudyPlanView
import com.elrelio.logic.module.study.view.AIClassStudyPlanSubjectProgressView
import com.elrelio.logic.sys.base.BaseMvpActivity
import com.elrelio.logic.sys.router.MbaRouter
import com.elrelio.logic.sys.widget.CoverView
import com.elrelio.service_lib.api.bean.AIstWeekLabelVo
import com.elrelio.service_lib.api.bean.AidxWeekSpanVo
import com.elrelio.service_lib.api.bean.AistPlanReportVo
import com.elrelio.service_lib.api.bean.AistPlanWeekVo
import com.elrelio.service_lib.api.bean.AistSubjectVo
import com.elrelio.service_lib.api.bean.AistWeekSubject

/**
 * AI 实训 | 备考规划页
 */
class AIPracticeStudyPlanActivity : BaseMvpActivity<AIPracticeStudyPlanPresenter>(),
    AIPracticeStudyPlanView {

    // 周数
    private val aiStudyPlanWeekLabelAdapter = AISTStudyPlanWeekLabelAdapter()

    // 周明细
    private val aiPracticeStudyPlanWeekAdapter = AIPracticeStudyPlanWeekAdapter()

    /**
     * The presenter is built with this activity as its view, so its results come back through the
     * provide and refresh methods below.
     */
    override fun providePresenter() = AIPracticeStudyPlanPresenter(this)

    override fun useEventBus() = true

    override fun provideViewRes() = R.layout.activity_ai_practice_study_plan

    override fun initView() {
        findViewById<RecyclerView>(R.id.rv_week_label).adapter = aiStudyPlanWeekLabelAdapter
        // A null week reaches the presenter as an empty string, so fetchWeekDetailsByWeek always
        // gets a non-null week.
        aiStudyPlanWeekLabelAdapter.onRefreshList = { isRefresh: Boolean, week: String? ->
            presenter?.fetchWeekDetailsByWeek(isRefresh, week ?: "")
        }
        findViewById<RecyclerView>(R.id.rv_week_plan).adapter = aiPracticeStudyPlanWeekAdapter

        // AI 备考规划 刷新动画
        findViewById<ImageView>(R.id.btn_new_evaluate).click {
            // Flag 1 is applied locally before polling starts, so the button shows the loading
            // image and is marked not clickable straight away, before the first poll result
            // arrives.
            refreshAIEvaluate(1, null)
            presenter?.loopAiEvaluate() //轮询查询AI评估信息变化
        }
    }

    override fun loadData() {
        presenter?.fetchPlanDetail()
    }

    /**
     * Any of the three subjects may be null: each missing score falls back to "--", and a missing
     * subject hands null to its progress view.
     */
    override fun provideStudyPlan(
        vo: AistPlanReportVo,
        logic: AistSubjectVo?,
        math: AistSubjectVo?,
        write: AistSubjectVo?
    ) {
        //静态数据
        refreshAIEvaluate(vo.summaryFlag, vo.summaryContent)
        findViewById<TextView>(R.id.tv_aist_study_target).text = vo.aimContent
        findViewById<TextView>(R.id.tv_aist_study_suggest).text = vo.suggestContent

        // AI 备考情况总结
        fun isStudySummaryEmpty(): Boolean {
            return vo.summaryContent.isNullOrEmpty()
        }
        // refreshAIEvaluate only changes the summary text, never these visibilities, so the
        // placeholder or text view chosen here stays until this method runs again.
        if (isStudySummaryEmpty()) {
            findViewById<TextView>(R.id.iv_study_summary).visibility = View.VISIBLE
            findViewById<TextView>(R.id.tv_aist_study_summary).visibility = View.GONE
        } else {
            findViewById<TextView>(R.id.iv_study_summary).visibility = View.GONE
            findViewById<TextView>(R.id.tv_aist_study_summary).visibility = View.VISIBLE
        }

        // Banner 文案动态数据回填
        val logicCurrentScore = logic?.scorePredictName ?: "--"
        val mathCurrentScore = math?.scorePredictName ?: "--"
        val writingCurrentScore = write?.scorePredictName ?: "--"
        val logicTargetScore = logic?.scoreAimName ?: "--"
        val mathTargetScore = math?.scoreAimName ?: "--"
        val writingTargetScore = write?.scoreAimName ?: "--"
        // Each line reads like 当前78分/目标90分, with the scores styled apart from the labels; a null
        // logic subject gives 当前--分/目标--分.
        findViewById<TextView>(R.id.tv_ai_practice_logic_score).text =
            createScoreText(logicCurrentScore, logicTargetScore)
        findViewById<TextView>(R.id.tv_ai_practice_math_score).text =
            createScoreText(mathCurrentScore, mathTargetScore)
        findViewById<TextView>(R.id.tv_ai_practice_writing_score).text =
            createScoreText(writingCurrentScore, writingTargetScore)

        // Banner 学科专项动态数据回填
        findViewById<AIClassStudyPlanSubjectProgressView>(R.id.logic_progress_view)
            .bindData(logic?.toSubjectBlockBean())
        findViewById<AIClassStudyPlanSubjectProgressView>(R.id.math_progress_view)
            .bindData(math?.toSubjectBlockBean())
        findViewById<AIClassStudyPlanSubjectProgressView>(R.id.writing_progress_view)
            .bindData(write?.toSubjectBlockBean())

        // Banner 跳转条件设定
        val bannerCl = findViewById<CoverView>(R.id.iv_ai_practice_study_plan_banner)
        // The listener is set again on every call and captures the vo of that call, so a tap
        // routes with the latest report's condition URL.
        bannerCl.click {
            MbaRouter.routerWithUrl(vo.routerUrlStudyCondition)
        }
    }

    /**
     * The button is made visible first, and any flag other than 0, 1 or 2, null included, hides it
     * again; only flag 0 leaves it clickable.
     */
    override fun refreshAIEvaluate(flag: Int?, content: String?) {
        val iv = findViewById<ImageView>(R.id.btn_new_evaluate)
        iv.visibility = View.VISIBLE
        when (flag) {
            // 未开始
            0 -> {
                iv.setImageResource(R.drawable.ic_ai_class_study_ready_refresh)
                iv.isClickable = true
            }
            // 进行中
            1 -> {
                iv.setImageResource(R.drawable.ic_ai_class_study_loading)
                iv.isClickable = false
            }
            // 已完成
            2 -> {
                iv.setImageResource(R.drawable.ic_ai_class_study_loading_finish)
                iv.isClickable = false
            }
            else -> {
                iv.visibility = View.GONE
            }
        }
        // A null content leaves the current summary text in place, so the tap-time call with flag
        // 1 does not blank the summary.
        content?.let { findViewById<TextView>(R.id.tv_aist_study_summary).text = it }
    }

    override fun provideWeekLabel(list: List<AIstWeekLabelVo>) {

        // 周数数据回填
        aiStudyPlanWeekLabelAdapter.setNewData(list)

        // 索引条自动滚动到当前周
        scrollToCurrentWeek()

    }

    /**
     * Data counts as present only when vo is non-null and list has at least one entry; otherwise
     * the empty view and not the content view is shown.
     */
    override fun provideWeeDetail(
        vo: AistPlanWeekVo?,
        list: List<AistWeekSubject>
    ) {
        // 状态分支
        val hasData =
            vo != null
                    && list.isNotEmpty()
        findViewById<LinearLayout>(R.id.empty_week).visibility =
            if (hasData) View.GONE else View.VISIBLE
        findViewById<LinearLayout>(R.id.content_week).visibility =
            if (hasData) View.VISIBLE else View.GONE

        // 本周总览学习数据回填
        findViewById<AIClassStudyPlanSubjectProgressView>(R.id.week_progress_view).apply {
            // The overview is bound even while hidden, with each missing figure shown as "--"; for
            // example timeAvg 12 and rightRatio 85 display as 12s and 85%, in the order count,
            // time, accuracy.
            this.visibility =
                if (hasData) View.VISIBLE else View.GONE
        }.bindData(
            arrayListOf(
                SubjectBlockBean(
                    "做题数量",
                    "",
                    vo?.examCnt?.toString() ?: "--"
                ),
                SubjectBlockBean(
                    "单题用时",
                    "",
                    vo?.timeAvg?.let { "${it}s" } ?: "--"
                ),
                SubjectBlockBean(
                    "正确率",
                    "",
                    vo?.rightRatio?.let { "$it%" } ?: "--"
                ),
            )
        )

        // 周明细列表回填
        aiPracticeStudyPlanWeekAdapter.setNewData(list)

    }

    private fun scrollToCurrentWeek() {
        // Picks the first label whose curWeekFlag is true; when no label matches, the index is -1
        // and nothing scrolls.
        val targetPos =
            aiStudyPlanWeekLabelAdapter.data.indexOfFirst { it?.curWeekFlag == true }
        if (targetPos == -1) return

        // Posting defers the check until the view has laid out the new data, so the visible
        // positions are current. It scrolls only when the target is outside the visible range:
        // with items 0..5 visible, target 10 scrolls and target 3 does not.
        findViewById<RecyclerView>(R.id.rv_week_label).post {
            val layoutManager =
                findViewById<RecyclerView>(R.id.rv_week_label).layoutManager as? LinearLayoutManager ?: return@post
            val firstVisible = layoutManager.findFirstVisibleItemPosition()
            val lastVisible = layoutManager.findLastVisibleItemPosition()
            if (targetPos !in firstVisible..lastVisible) {
                findViewById<RecyclerView>(R.id.rv_week_label).smoothScrollToPosition(targetPos)
            }
        }
    }

    // 生成 当前/目标 富文本
    private fun createScoreText(
        curScore: String,
        targetScore: String
    ): SpannableStringBuilder {
        // Builds five segments: the grey 13sp labels 当前, 分/目标 and 分 around the two scores, which
        // are drawn dark at 18sp in the bundled bold typeface. Each setter styles the segment
        // appended just before it.
        return SpanUtils()
            .append("当前").setFontSize(13, true).setForegroundColor(Color.parseColor("#FF7D8494"))
            .append(curScore)
            .setFontSize(16, true)
            .setTypeface(getFontType(this, "AlimamaShuHeiTi-Bold.ttf"))
            .setFontSize(18, true)
            .setForegroundColor(Color.parseColor("#FF212838"))
            .append("分/目标").setFontSize(13, true).setForegroundColor(Color.parseColor("#FF7D8494"))
            .append(targetScore)
            .setTypeface(getFontType(this, "AlimamaShuHeiTi-Bold.ttf"))
            .setFontSize(18, true)
            .setForegroundColor(Color.parseColor("#FF212838"))
            .append("分").setFontSize(13, true).setForegroundColor(Color.parseColor("#FF7D8494"))
            .create()
    }

    // 转换数据体
    private fun AistSubjectVo.toSubjectBlockBean(): List<SubjectBlockBean>? {
        // Subjects 1 and 2 get three blocks in the order count, accuracy, average time, which
        // differs from the weekly overview's order. Subject 4 gets only the count. Any other id
        // returns null, which the progress view receives just as it would for a missing subject.
        return when (subjectId) {
            1, 2 -> {
                arrayListOf(
                    SubjectBlockBean(
                        "做题数量",
                        "",
                        examCnt?.toString() ?: "--"
                    ),
                    SubjectBlockBean(
                        "正确率",
                        "",
                        rightRatio?.let { "$it%" } ?: "--"
                    ),
                    SubjectBlockBean(
                        "单题用时",
                        "",
                        timeAvg?.let { "${it}s" } ?: "--"
                    ),
                )
            }
            4 -> {
                arrayListOf(
                    SubjectBlockBean(
                        "做题数量",
                        "",
                        examCnt?.toString() ?: "--"
                    ),
                )
            }
            else -> {
                null
            }
        }
    }

}
