/*
 * Shows a knowledge-point detail screen: it reads a subject id and knowledge-point id from the
 * launch intent, asks the presenter for details, and fills score cards, a mastery trend chart,
 * tags, a practice entry and a list of video sections from the returned SpecialTreeBean. The
 * presenter calls back through the DetailsKnowledgeView overrides (specialDetail,
 * changeRefreshView, paySuccess). Subject ids 3 and 4 switch many labels, units and visible
 * blocks, so loadData must set subjectId before any data arrives. The trend chart is expanded and
 * collapsed by an animator held in a field. Bus events 59 and 50 trigger a delayed reload.
 */
package com.elrelio.logic.module.question_v2.ui

import android.animation.Animator
import android.animation.ArgbEvaluator
import android.animation.AnimatorListenerAdapter
import android.animation.ValueAnimator
import android.content.Context
import android.graphics.Color
import android.view.View
import android.view.ViewGroup
import android.view.animation.DecelerateInterpolator
import android.widget.LinearLayout
import android.widget.TextView

import androidx.core.view.isVisible
import androidx.core.widget.NestedScrollView
import androidx.lifecycle.lifecycleScope

import com.blankj.utilcode.util.SpanUtils
import com.chad.library.adapter.base.entity.MultiItemEntity
import com.elneren.common.drawable_ext.ShapeBuilder
import com.elneren.common.ext.color
import com.elneren.common.ext.drawable
import com.elneren.common.ext.drawableEnd
import com.elneren.common.ext.getDp
import com.elneren.common.ext.getFontType
import com.elneren.common.ext.internalStartActivity
import com.elneren.common.ext.orZero
import com.elneren.common.ext.visible
import com.elneren.common.util.click
import com.elrelio.common.res.constant.BusEvent
import com.elrelio.logic.R
import com.elrelio.logic.module.course.ui.LandVideoPlayerActivity
import com.elrelio.logic.module.question_v2.adapter.DetailsKnowledgeAdapter
import com.elrelio.logic.module.question_v2.adapter.KnowledgeTaskItem
import com.elrelio.logic.module.question_v2.constracts.DetailsKnowledgePresenter
import com.elrelio.logic.module.question_v2.constracts.DetailsKnowledgeView
import com.elrelio.logic.module.question_v2.model.QuesVideoEntity
import com.elrelio.logic.module.question_v2.view.ScorePoint
import com.elrelio.logic.sys.base.BaseMvpActivity
import com.elrelio.logic.sys.base.ViewSourceAnnotation
import com.elrelio.service_lib.api.bean.Section
import com.elrelio.service_lib.api.bean.SpecialTreeBean
import com.misalix.router.getToMbaUri
import com.misalix.router.toSafeInt
import com.misalix.router.toSafeLong

import kotlinx.android.synthetic.main.activity_details_knowledge.*
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

import kotlin.math.abs

import org.simple.eventbus.Subscriber

/**
 * The annotation's name is the screen's label as given; the class is both the MVP view and the
 * host of two DetailsKnowledgeAdapter lists.
 */
@ViewSourceAnnotation(name = "知识点详情")
class DetailsKnowledgeActivity : BaseMvpActivity<DetailsKnowledgePresenter>(), DetailsKnowledgeView {
    /**
     * Parsed in loadData and then read by the view callbacks; 3 or 4 selects the score layout, any
     * other value selects the percentage layout.
     */
    private var subjectId = 0
    /**
     * Tracks the chart's target state rather than its current size, so a tap during an animation
     * reverses direction at once.
     */
    private var masteryTrendExpanded = false
    /**
     * Kept so the next toggle can cancel a run that is still going, leaving only one update
     * listener writing the chart's shared layoutParams.
     */
    private var masteryTrendAnimator: ValueAnimator? = null
    private val argbEvaluator by lazy(LazyThreadSafetyMode.NONE) { ArgbEvaluator() }
    /**
     * Full expanded chart height in pixels; it also divides the animated height to get alpha, so
     * it must not be zero.
     */
    private val masteryTrendChartHeight by lazy(LazyThreadSafetyMode.NONE) { getDp(180) }
    private val masteryTrendChartMarginTop by lazy(LazyThreadSafetyMode.NONE) { getDp(16) }
    private val upWayAdapter by lazy(LazyThreadSafetyMode.NONE) {
        DetailsKnowledgeAdapter()
    }
    /**
     * Section rows are video lessons: a bought section opens the player directly through
     * paySuccess, and any other section asks the presenter to place an order.
     */
    private val sectionAdapter by lazy(LazyThreadSafetyMode.NONE) {
        DetailsKnowledgeAdapter().apply {
            doOnCourseClick { section ->
                if (section.isBuy) {
                    paySuccess(section)
                } else {
                    presenter?.payOrder(section)
                }
            }
        }
    }

    override fun providePresenter(): DetailsKnowledgePresenter {
        return DetailsKnowledgePresenter(this)
    }

    override fun provideViewRes(): Int {
        return R.layout.activity_details_knowledge
    }

    override fun initView() {
        // Fades the title bar from transparent to white over the first 280 px of scroll; for
        // example y = 140 gives ratio 0.5 and a half-blended colour, and anything past 280 stays
        // fully white.
        nest_scroll.setOnScrollChangeListener(NestedScrollView.OnScrollChangeListener { _, _, y, _, _ ->
            val ratio = minOf(y / 280f, 1f)
            title_bar.setBackgroundColor(argbEvaluator.evaluate(ratio, Color.TRANSPARENT, Color.WHITE) as Int)
        })
        tv_mastery_trend_right.click {
            toggleMasteryTrendChart()
        }
        tv_refresh.click {
            presenter?.refreshAnalysisAi()
        }
        rv_up_way.adapter = upWayAdapter
        rv_section.adapter = sectionAdapter
    }

    /**
     * Each call flips the state, rotates the arrow and animates height, top margin and alpha
     * together over 260 ms with the same decelerate curve.
     */
    private fun toggleMasteryTrendChart() {
        val expand = !masteryTrendExpanded
        masteryTrendExpanded = expand
        masteryTrendAnimator?.removeAllListeners()
        masteryTrendAnimator?.cancel()
        iv_expanded_line
            .animate()
            .rotation(if (expand) 270f else 90f)
            .setDuration(260)
            .setInterpolator(DecelerateInterpolator())
            .start()
        val lineChart = line_chart
        val layoutParams = lineChart.layoutParams as LinearLayout.LayoutParams
        // Only a GONE chart is reset to zero height, zero margin and transparent before growing;
        // collapsing here never sets GONE, so after the first collapse the chart stays VISIBLE at
        // height 0.
        if (expand && lineChart.visibility == View.GONE) {
            line_chart.visible()
            layoutParams.height = 0
            layoutParams.topMargin = 0
            line_chart.layoutParams = layoutParams
            line_chart.alpha = 0f
        }
        // Starts from the current laid-out height, so a toggle in mid-animation continues from
        // where the chart is instead of jumping.
        val startHeight = lineChart.height
        val endHeight = if (expand) masteryTrendChartHeight else 0
        val startMargin = layoutParams.topMargin
        val endMargin = if (expand) masteryTrendChartMarginTop else 0
        masteryTrendAnimator = ValueAnimator.ofInt(startHeight, endHeight).apply {
            duration = 260
            interpolator = DecelerateInterpolator()
            addUpdateListener {
                val height = it.animatedValue as Int
                // The margin is not an int animation of its own, so it is stepped with the same
                // fraction; for example from 0 to 16 dp at fraction 0.5 it is 8 dp.
                val margin = startMargin + ((endMargin - startMargin) * it.animatedFraction).toInt()
                layoutParams.height = height
                layoutParams.topMargin = margin
                line_chart.layoutParams = layoutParams
                line_chart.requestLayout()
                // Alpha follows height, for example 90 px of a 180 px target gives 0.5, so the
                // chart fades in as it grows and out as it shrinks.
                line_chart.alpha = height.toFloat() / masteryTrendChartHeight.toFloat()
            }
            addListener(object : AnimatorListenerAdapter() {
                override fun onAnimationEnd(animation: Animator) {
                    // Snaps to the exact end values, because the last update frame can stop short
                    // of them after rounding.
                    layoutParams.height = if (expand) masteryTrendChartHeight else 0
                    layoutParams.topMargin = if (expand) masteryTrendChartMarginTop else 0
                    line_chart.layoutParams = layoutParams
                    line_chart.alpha = if (expand) 1f else 0f
                }
            })
            start()
        }
    }

    /**
     * A non-null mba URI takes priority; both ids fall back to 0 when the extra or the query
     * parameter is missing or cannot be parsed.
     */
    override fun loadData() {
        // Parameters come from the deep-link URI when present, otherwise from the intent extras
        presenter?.let {
            val knowSpecialUri = intent.getToMbaUri()
            val knowSpecialId = if (knowSpecialUri == null) {
                intent?.getLongExtra(KNOW_SPECIAL_ID, 0L)
            } else {
                knowSpecialUri.getQueryParameter(KNOW_SPECIAL_ID)?.toSafeLong() ?: 0L
            }
            // intent?.getLongExtra yields a nullable Long because of the safe call, hence the
            // second fallback to 0.
            it.knowSpecialId = knowSpecialId ?: 0L
        }
        val subjectUri = intent.getToMbaUri()
        val subject = if (subjectUri == null) {
            intent?.getIntExtra(SUBJECT_ID, 0)
        } else {
            subjectUri.getQueryParameter(SUBJECT_ID)?.toSafeInt() ?: 0
        }
        subjectId = subject ?: 0
        // For subjects 3 and 4 the cards are relabelled and the trend, AI analysis, tips and
        // suggestion views are hidden before the request is sent.
        if (subjectId == 3 || subjectId == 4) {
            tv_title1.text = "当前得分"
            tv_title2.text = "全站平均"
            tv_title3.text = "全站最高"
            tv_card_title.text = "得分情况"
            ll_mastery_trend.isVisible = false
            ll_analysis_ai.isVisible = false
            tv_analysis_ai.isVisible = false
            ll_ai_tips.isVisible = false
            tv_study_degree_suggest.isVisible = false
        }
        presenter?.specialDetail()
    }

    /**
     * A null result leaves the screen as it was; otherwise every section is rebuilt from data, so
     * calling it again after a reload replaces the earlier content.
     */
    override fun specialDetail(data: SpecialTreeBean?) {
        if (data == null) return
        tv_title.text = data.knowSpecialName
        tv_last_date.isVisible = data.lastDate.isNullOrBlank().not()
        tv_last_date.text = "数据更新至 ${data.lastDate}"
        tv_mastery_trend_right.text = "峰值:${data.studyDegreeMax}% 趋势图"
        if (subjectId == 3 || subjectId == 4) {
            tv_up_way.text = "强化训练"
            // In this branch the score shows even with no exams, and a null score falls back to
            // "--".
            SpanUtils.with(tv_study_degree).append(data.studyDegree?.toString() ?: "--").setFontSize(26, true)
                .setTypeface(getFontType("D-DIN-PRO-800-ExtraBold.otf"))
                .append(" 分").setFontSize(14, true)
                .setTypeface(getFontType("D-DIN-PRO-800-ExtraBold.otf")).create()
            // Zero change hides the row; a positive change uses the up icon and green, and any
            // other value the down icon and red, with the magnitude shown through abs, so -3 reads
            // as 3 with the down arrow.
            ll_range.isVisible = data.studyDegreeChange != 0
            if (data.studyDegreeChange > 0) {
                icon_range.setImageResource(R.drawable.icon_ssa_up_1)
                tv_range.setTextColor(color(R.color.FF37C43B))
            } else {
                icon_range.setImageResource(R.drawable.icon_ssa_down_1)
                tv_range.setTextColor(color(R.color.FFE65656))
            }
            tv_range.text = "${abs(data.studyDegreeChange)}分"

            SpanUtils.with(tv_special_accuracy).append(data.studyDegreeAvg?.toString() ?: "--")
                .setFontSize(26, true)
                .setTypeface(getFontType("D-DIN-PRO-800-ExtraBold.otf"))
                .append(" 分").setFontSize(14, true)
                .setTypeface(getFontType("D-DIN-PRO-800-ExtraBold.otf")).create()

            SpanUtils.with(tv_ques_num).append(data.studyDegreeMax?.toString() ?: "--")
                .setFontSize(26, true)
                .setTypeface(getFontType("D-DIN-PRO-800-ExtraBold.otf"))
                .append(" 分").setFontSize(14, true)
                .setTypeface(getFontType("D-DIN-PRO-800-ExtraBold.otf")).create()
        } else {
            // Here the degree shows only when examCnt is above zero; a null or zero count prints
            // "--".
            SpanUtils.with(tv_study_degree)
                .append(if ((data.examCnt ?: 0) > 0) data.studyDegree.toString() else "--")
                .setFontSize(26, true)
                .setTypeface(getFontType("D-DIN-PRO-800-ExtraBold.otf"))
                .append("%").setFontSize(14, true)
                .setTypeface(getFontType("D-DIN-PRO-800-ExtraBold.otf")).create()
            ll_range.isVisible = data.studyDegreeChange != 0
            if (data.studyDegreeChange > 0) {
                icon_range.setImageResource(R.drawable.icon_ssa_up_1)
                tv_range.setTextColor(color(R.color.FF37C43B))
            } else {
                icon_range.setImageResource(R.drawable.icon_ssa_down_1)
                tv_range.setTextColor(color(R.color.FFE65656))
            }
            tv_range.text = "${abs(data.studyDegreeChange)}%"

            SpanUtils.with(tv_special_accuracy).append(data.specialAccuracyNum?.toString() ?: "--")
                .setFontSize(26, true)
                .setTypeface(getFontType("D-DIN-PRO-800-ExtraBold.otf"))
                .append("%").setFontSize(14, true)
                .setTypeface(getFontType("D-DIN-PRO-800-ExtraBold.otf")).create()

            // Shows answered over total, for example examCnt 12 and quesCnt 40 reads as 12/40 with
            // the total in the smaller size.
            tv_ques_num.text = SpanUtils().append(data.examCnt?.toString() ?: "")
                .setFontSize(26, true)
                .setTypeface(getFontType("D-DIN-PRO-800-ExtraBold.otf"))
                .append("/${data.quesCnt}").setFontSize(14, true)
                .setTypeface(getFontType("D-DIN-PRO-800-ExtraBold.otf")).create()
            tv_study_degree_suggest.text =
                "建议掌握度:${data.studyDegreeSuggestName}%"
        }
        // Each trend entry becomes one chart point, and the series maximum is passed as the
        // chart's top value; a null list leaves the chart untouched.
        data.degreeTrendList?.map { ScorePoint(it.studyDegree, it.studyDayName.orEmpty()) }?.let {
            line_chart.setPrimaryColor(Color.parseColor("#FF415DEE"))
                .setShouldScrollToEnd(true)
                .setFillGradientColors(Color.parseColor("#243B3EF9"), Color.parseColor("#00FFFFFF"))
                .setData(it, data.studyDegreeMax.orZero())
        }
        // The tag row is hidden only when both names are blank, and it is cleared before
        // rebuilding so repeated loads don't stack tags.
        ll_tag.isVisible = !(data.knowSpecialTypeName.isNullOrBlank() && data.knowSpecialDifficultyName.isNullOrBlank())
        ll_tag.removeAllViews()

        if (data.knowSpecialTypeName.isNullOrBlank().not()) {
            ll_tag.addView(buildTagView(data.knowSpecialTypeName.orEmpty()))
        }

        // The difficulty tag gets a 4 dp left gap after the type tag and keeps its other margins;
        // addView has already given it default params from ll_tag, which the cast expects to be
        // LinearLayout params.
        if (data.knowSpecialDifficultyName.isNullOrBlank().not()) {
            val view = buildTagView(data.knowSpecialDifficultyName.orEmpty())
            ll_tag.addView(view)
            val leftMargin = getDp(4)
            val layoutParams = view.layoutParams as? ViewGroup.MarginLayoutParams
            val topMargin = layoutParams?.topMargin ?: 0
            val rightMargin = layoutParams?.rightMargin ?: 0
            val bottomMargin = layoutParams?.bottomMargin ?: 0
            val tagLayoutParams = view.layoutParams as LinearLayout.LayoutParams
            tagLayoutParams.setMargins(leftMargin, topMargin, rightMargin, bottomMargin)
            view.layoutParams = tagLayoutParams
        }
        // At most one practice row is shown, and with a null upWay the adapter keeps whatever it
        // held before.
        data.upWay?.let {
            upWayAdapter.setNewData(
                mutableListOf<MultiItemEntity>(
                    KnowledgeTaskItem(
                        title = it.knowSpecialName,
                        subTitle = "共${it.examCnt}题",
                        label = it.examLabelList,
                        routeUrl = it.examUrl,
                        isWriteOrEnglish = subjectId == 3 || subjectId == 4
                    )
                )
            )
        }
        tv_know_define.setText(data.knowDefine)
        tv_know_define.isVisible = data.knowDefine.isNullOrBlank().not()
        tv_know_define_title.isVisible = data.knowDefine.isNullOrBlank().not()
        tv_know_advice.setText(data.knowAdvice)
        tv_know_advice.isVisible = data.knowAdvice.isNullOrBlank().not()
        tv_know_advice_title.isVisible = data.knowAdvice.isNullOrBlank().not()
        val sectionList = data.sectionList
        val isNotEmpty = sectionList.isNullOrEmpty().not()
        tv_section.isVisible = isNotEmpty
        rv_section.isVisible = isNotEmpty
        // The whole card is hidden only when the definition, the advice and the section list are
        // all empty.
        ll_three_card.isVisible =
            !(data.knowDefine.isNullOrBlank() && data.knowAdvice.isNullOrBlank() && isNotEmpty.not())
        sectionList?.let {
            sectionAdapter.setNewData(it.map {
                KnowledgeTaskItem(
                    title = it.title,
                    subTitle = "时长${it.videoInfo?.timeLongName}",
                    section = it,
                    isWriteOrEnglish = subjectId == 3 || subjectId == 4
                )
            })
        }
    }

    /**
     * The up-way list is shown only if it has a row and either the analysis is in its no-refresh
     * state or it needs refresh but already holds real text, meaning anything other than the
     * placeholder message compared here.
     */
    override fun changeRefreshView(isVisible: Boolean, status: String?, icon: Int?, analysisAi: String?) {
        tv_refresh.isVisible = isVisible
        tv_analysis_ai.setText(analysisAi)
        val presenterData = presenter?.specialDetail
        val notRefresh = presenterData?.analysisStatusNotRefresh ?: false
        val needRefresh = presenterData?.analysisStatusNeedRefresh ?: false
        // This reads the adapter's current count, so the outcome depends on specialDetail having
        // filled upWayAdapter first.
        val canShowUpWay = upWayAdapter.itemCount != 0 &&
                (notRefresh || (needRefresh && analysisAi != "暂无分析内容，请手动刷新。"))
        tv_up_way.isVisible = canShowUpWay
        rv_up_way.isVisible = canShowUpWay
        // The text and icon are updated only while the refresh control is shown; a null icon
        // clears the end drawable.
        if (isVisible) {
            tv_refresh.text = status
            if (icon == null) {
                tv_refresh.drawableEnd(null)
            } else {
                tv_refresh.drawableEnd(drawable(icon))
            }
        }
    }

    /**
     * Missing watch records default to not finished and 0 played time, and a missing video info
     * gives a 0 length and a null fileId passed to the player.
     */
    override fun paySuccess(item: Section) {
        val videoInfo = item.videoInfo
        val videoRecord = item.videoRecord
        val quesVideoEntity = QuesVideoEntity(
            item.courseId,
            item.chapterId,
            item.id,
            videoRecord?.isFinish ?: false,
            videoInfo?.timeLong ?: 0,
            videoRecord?.playTimeLong ?: 0
        )
        internalStartActivity(
            this,
            LandVideoPlayerActivity::class.java,
            arrayOf(
                "fileId" to videoInfo?.fileId,
                "ques_video_record" to quesVideoEntity
            )
        )
    }


    /**
     * Both event ids reload the details after a 5 second wait, and the presenter call runs back on
     * the main thread; other ids are ignored.
     */
    @Subscriber
    private fun handleEvent(event: BusEvent) {
        when (event.eventId) {
            // The coroutine is tied to lifecycleScope, so a pending reload is dropped if the
            // screen is destroyed during the wait.
            BusEvent.EVENT_EXAM_SUBMIT_SUCCESS, BusEvent.EVENT_COURSE_RECORD_UPDATE -> lifecycleScope.launch(Dispatchers.IO) {
                delay(5000)
                withContext(Dispatchers.Main) {
                    presenter?.specialDetail()
                }
            }
        }
    }

    /**
     * Builds a small rounded, outlined chip with 6 dp horizontal and 2 dp vertical padding at 11
     * sp.
     */
    private fun buildTagView(text: String): TextView {
        return TextView(this).apply {
            this.text = text
            background = ShapeBuilder().apply {
                corner(4f)
                stroke("#FFBCD1FF", 0.5f)
                solid("#FFE5EDFF")
            }.build()
            setPadding(getDp(6), getDp(2), getDp(6), getDp(2))
            textSize = 11f
            setTextColor(color(R.color.mba_theme_normal_color))
        }
    }

    /**
     * Returning true opts this screen into the event bus so handleEvent can receive events.
     */
    override fun useEventBus(): Boolean {
        return true
    }

    companion object {
        const val SUBJECT_ID = "subjectId"
        const val KNOW_SPECIAL_ID = "knowSpecialId"

        /**
         * Passes both ids as extras under the same keys that loadData reads when no URI is
         * present.
         */
        fun start(context: Context, subjectId: Int, knowSpecialId: Long) {
            internalStartActivity(
                context,
                DetailsKnowledgeActivity::class.java,
                arrayOf(
                    SUBJECT_ID to subjectId,
                    KNOW_SPECIAL_ID to knowSpecialId
                )
            )
        }
    }
}
