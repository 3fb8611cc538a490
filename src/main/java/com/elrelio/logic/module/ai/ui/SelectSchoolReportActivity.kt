/*
 * Renders the result page of the AI school selection report by reading a history id and school id,
 * handing them to the presenter, and drawing whatever the presenter pushes back through the view
 * callbacks. The background match section and the exam suggestion section each have four sibling
 * views (content, empty, loading, error), and each match callback shows one of each set and hides
 * the other three. An event bus event with id 149 makes the presenter refresh report state and
 * poll again. All markdown text shares one lazily built style.
 */
package com.elrelio.logic.module.ai.ui

import android.view.View
import androidx.core.view.isVisible
import com.fluid.afm.styles.MarkdownStyles
import com.elneren.common.ext.getDp
import com.elneren.common.ext.getSpFloat
import com.elneren.common.ext.gone
import com.elneren.common.ext.visible
import com.elneren.common.util.click
import com.elrelio.common.res.constant.BusEvent
import com.elrelio.logic.R
import com.elrelio.logic.module.ai.constracts.SelectSchoolReportPresenter
import com.elrelio.logic.module.ai.constracts.SelectSchoolReportView
import com.elrelio.logic.module.ai.view.BubbleTabItem
import com.elrelio.logic.module.question_v2.view.RadarItem
import com.elrelio.logic.sys.base.BaseMvpActivity
import com.elrelio.logic.sys.ext.setMarkdownTextV2
import com.elrelio.logic.sys.router.MbaRouter
import com.elrelio.service_lib.api.bean.AISchoolInfo
import com.elrelio.service_lib.api.bean.AITargetSchoolReport
import com.misalix.router.getToMbaUri
import com.misalix.router.toSafeInt
import kotlinx.android.synthetic.main.activity_select_school_report.*
import org.simple.eventbus.Subscriber

/**
 * 选校与报告 --结果页面
 */
class SelectSchoolReportActivity : BaseMvpActivity<SelectSchoolReportPresenter>(),
    SelectSchoolReportView {
    override fun providePresenter(): SelectSchoolReportPresenter {
        return SelectSchoolReportPresenter(this)
    }

    /**
     * A deep link URI, when present, wins over intent extras. A missing query parameter or extra
     * yields 0 for both ids, and the presenter receives them before loadData runs.
     */
    override fun parseParam() {
        // Deep-link query parameters take precedence over intent extras
        presenter?.aiHistoryId = intent.getToMbaUri().let { uri ->
            if (uri == null) intent?.getIntExtra("historyId", 0)
            else uri.getQueryParameter("historyId")?.toSafeInt() ?: 0
        }
        presenter?.schoolId = intent.getToMbaUri().let { uri ->
            if (uri == null) intent?.getIntExtra("schoolId", 0)
            else uri.getQueryParameter("schoolId")?.toSafeInt() ?: 0
        }
    }

    override fun initView() {
        // Each tab selection is forwarded so the presenter decides which report content to show
        // for that tab.
        tabView.onTabSelected = { _, tab ->
            presenter?.onTabChangeShowReport(tab)
        }
    }

    override fun loadData() {
        presenter?.onLoadData()
    }


    override fun provideViewRes(): Int {
        return R.layout.activity_select_school_report
    }

    override fun useEventBus(): Boolean {
        return true
    }

    /**
     * Called by the event bus because useEventBus returns true. Only event id 149 is handled, and
     * the state is updated before polling restarts.
     */
    @Subscriber
    private fun handleEvent(event: BusEvent) {
        when (event.eventId) {
            BusEvent.EVENT_BACKGROUND_SURVEY_FROM_REPORT -> {
                presenter?.updateReportState()
                presenter?.pollingReportAnalysis()
            }
        }
    }

    /**
     * The tab bar stays hidden until the presenter supplies tabs, and index is the tab selected
     * initially.
     */
    override fun provideBubbleTab(index: Int, tab: List<BubbleTabItem>) {
        tabView.visibility = View.VISIBLE
        tabView.setTabs(tab, index)
    }

    override fun provideUserTargetSchool(schoolVo: AISchoolInfo) {
        targetSchoolView.bindView(schoolVo, true)

        // The click handler is registered again on every call, so the most recently bound school's
        // pagePath is the one opened.
        click(targetSchoolView) {
            MbaRouter.routerWithUrl(schoolVo.pagePath)
        }
    }

    /**
     * Shows the filled state of both sections: the score text, the radar chart and the suggestion
     * go into the background section, and the exam suggestion is rendered as markdown.
     */
    override fun provideMatched(
        score: String,
        item: List<RadarItem>,
        suggest: String,
        examSuggest: String
    ) {
        layout_background_match_degree.visible()
        empty_background_match_degree.gone()
        loading_background_match_degree.gone()
        error_background_match_degree.gone()

        // Clears any compound drawable left on the score text by an earlier state before the real
        // score is shown.
        tv_matched_degree.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0)
        tv_matched_degree.text = score
        radar_chart.setData(item)
        tv_ai_bg_suggest.text = suggest

        tv_exam_suggest.visible()
        empty_exam_suggest.gone()
        loading_exam_suggest.gone()
        error_exam_suggest.gone()

        tv_exam_suggest.setMarkdownTextV2(examSuggest, { markdownStyles })
    }

    /**
     * Both empty views open the background survey with the same historyId, so the user can supply
     * the data the match needs.
     */
    override fun provideNoMatch(historyId: Int) {
        empty_background_match_degree.visible() //背景配置匹配度 空态

        layout_background_match_degree.gone()
        loading_background_match_degree.gone()
        error_background_match_degree.gone()
        click(empty_background_match_degree) {
            BackgroundSurveyActivity.fromReportToStart(this@SelectSchoolReportActivity, historyId)
        }

        tv_exam_suggest.gone()
        empty_exam_suggest.visible()  //针对性的考试备考建议 空态
        loading_exam_suggest.gone()
        error_exam_suggest.gone()
        click(empty_exam_suggest) {
            BackgroundSurveyActivity.fromReportToStart(this@SelectSchoolReportActivity, historyId)
        }
    }

    /**
     * Loading state: the score shows the placeholder "--%" while both sections show their loading
     * views.
     */
    override fun provideMatchIng() {
        tv_matched_degree.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0)
        empty_background_match_degree.gone() //背景配置匹配度 空态
        layout_background_match_degree.gone()
        loading_background_match_degree.visible()
        error_background_match_degree.gone()
        tv_matched_degree.text = "--%"


        tv_exam_suggest.gone()
        empty_exam_suggest.gone()  //针对性的考试备考建议 空态
        loading_exam_suggest.visible()
        error_exam_suggest.gone()
    }

    /**
     * Failure state: both error views retry the same analysis through the presenter, which is
     * expected to drive the screen back through the loading callbacks.
     */
    override fun provideMatchFailure() {
        tv_matched_degree.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0)
        empty_background_match_degree.gone() //背景配置匹配度 空态
        layout_background_match_degree.gone()
        loading_background_match_degree.gone()
        error_background_match_degree.visible()
        tv_matched_degree.text = "--%"


        tv_exam_suggest.gone()
        empty_exam_suggest.gone()  //针对性的考试备考建议 空态
        loading_exam_suggest.gone()
        error_exam_suggest.visible()

        click(error_background_match_degree) {
            presenter?.retryChoiceSchoolAIAnalysis()
        }
        click(error_exam_suggest) {
            presenter?.retryChoiceSchoolAIAnalysis()
        }
    }

    /**
     * Optional report blocks (history score, score rule, matriculate score, suggested score) are
     * hidden when null or empty. Plain text fields fall back to an empty string, so a value from
     * an earlier render never lingers.
     */
    override fun provideOtherDetailData(report: AITargetSchoolReport) {

        if (report.historyScore.isNullOrEmpty()) {
            ll_history_admission_Score.gone()
        } else {
            ll_history_admission_Score.visible()
            tv_history_admission_Score.setMarkdownTextV2(report.historyScore ?: "", { markdownStyles })
        }
        // The label and its value share one condition, so neither shows without the other.
        tv_score_rule_label.isVisible = !report.scoreRule.isNullOrEmpty()
        tv_score_rule.isVisible = !report.scoreRule.isNullOrEmpty()

        tv_score_rule.text = report.scoreRule ?: ""
        tvRetestNum.text = report.retestNum ?: ""
        tvRetestYear.text = report.retestYear ?: ""
        tvToenrollNum.text = report.toenrollNum ?: ""
        tvToenrollYear.text = report.toenrollYear ?: ""
        tvEnrollRate.text = report.enrollRate ?: ""
        tvEnrollRateYear.text = report.enrollRateYear ?: ""

        tv_matriculate_score.isVisible = !report.matriculateScore.isNullOrEmpty()
        tv_matriculate_score.setMarkdownTextV2(report.matriculateScore ?: "", { markdownStyles })

        ll_suggest_score.isVisible = !report.suggestScore.isNullOrEmpty()
        tv_suggest_score.setMarkdownTextV2(report.suggestScore ?: "", { markdownStyles })
        tv_ai_suggest.text = report.aiSuggest ?: ""


        // The click captures this report's wechatCrmKey, and a later call replaces the handler
        // with the new report's key.
        click(iv_add_teacher) {
            presenter?.onAddTeacher(report.wechatCrmKey)
        }
    }

    /**
     * Built on the first markdown render and reused by every markdown view: the default styles
     * with 14sp paragraph text and a 28dp line height.
     */
    private val markdownStyles: MarkdownStyles by lazy {
        MarkdownStyles.getDefaultStyles().apply {
            paragraphStyle(paragraphStyle().apply {
                fontSize(getSpFloat(14f))
                lineHeight(getDp(28))
            })
        }
    }

}
