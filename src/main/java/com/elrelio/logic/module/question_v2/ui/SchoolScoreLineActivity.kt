/*
 * Shows one school's score-line page. loadData asks the presenter for chart data, and the
 * presenter answers through predictChart with a PredictChartBean. That bean fills the school
 * header, three statistic spans, a row of tag chips, and three score charts: total, guanzong and
 * english. initView only prepares the empty placeholders and the scrolling title bar, and
 * predictChart later decides for each chart whether its chart or its placeholder is visible. All
 * views are looked up by id on each use instead of being cached in fields.
 */
package com.elrelio.logic.module.question_v2.ui

import android.animation.ArgbEvaluator
import android.annotation.SuppressLint
import android.text.SpannableStringBuilder
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.widget.NestedScrollView

import cn.forward.androids.views.ShapeImageView

import com.elneren.common.drawable_ext.ShapeBuilder
import com.elneren.common.ext.color
import com.elneren.common.ext.getDp
import com.elneren.common.ext.getFontType
import com.elneren.common.util.SpanUtils
import com.elneren.common.util.click
import com.elneren.common.util.imageloader.loadImage
import com.elrelio.common.ui.ComEmptyView
import com.elrelio.common.ui.titlebar.SimpleTitleBar
import com.elrelio.logic.R
import com.elrelio.logic.module.question_v2.constracts.SchoolScoreLinePresenter
import com.elrelio.logic.module.question_v2.constracts.SchoolScoreLineView
import com.elrelio.logic.module.question_v2.view.ScoreLineChartView
import com.elrelio.logic.module.question_v2.view.ScorePoint
import com.elrelio.logic.sys.base.BaseMvpActivity
import com.elrelio.logic.sys.router.MbaRouter
import com.elrelio.service_lib.api.bean.PredictChartBean

import kotlin.LazyThreadSafetyMode
import kotlin.math.min

/**
 * Serves as both the MVP view that the presenter calls back into and the host activity whose
 * layout, presenter and event-bus choice are supplied through the provide* overrides.
 */
class SchoolScoreLineActivity : BaseMvpActivity<SchoolScoreLinePresenter>(), SchoolScoreLineView {
    override fun initView() {
        // Each chart has its own placeholder with the same icon and message, and predictChart
        // shows a placeholder only when that chart's predictList is null or empty.
        findViewById<ComEmptyView>(R.id.line_chart_empty).apply {
            setIcon(R.drawable.empty_normal)
            setMsg("暂无分数")
        }
        findViewById<ComEmptyView>(R.id.line_chart_comprehensive_empty).apply {
            setIcon(R.drawable.empty_normal)
            setMsg("暂无分数")
        }
        findViewById<ComEmptyView>(R.id.line_chart_english_empty).apply {
            setIcon(R.drawable.empty_normal)
            setMsg("暂无分数")
        }
        // Fade the title bar from transparent to white over the first 280px of scrolling
        findViewById<NestedScrollView>(R.id.nest_scroll).setOnScrollChangeListener(NestedScrollView.OnScrollChangeListener { _, _, scrollY, _, _ ->
            findViewById<SimpleTitleBar>(R.id.title_bar).run {
                // Worked example: at scrollY 140 the fraction is 140 / 280 = 0.5, and from 280
                // onward min clamps it to 1, so the bar stays fully opaque.
                val alpha: Float = min(scrollY / 280f, 1f)
                // Interpolates from fully transparent 0x00000000 to -0x1, which as an ARGB int is
                // opaque white 0xFFFFFFFF.
                val color: Int = argbEvaluator.evaluate(alpha, 0x00000000, -0x1) as Int
                setBackgroundColor(color);
            }
        })
    }

    /**
     * The evaluator is built on the first scroll event and reused, and NONE skips locking because
     * it is read only inside the scroll listener.
     */
    private val argbEvaluator: ArgbEvaluator by lazy(LazyThreadSafetyMode.NONE) { ArgbEvaluator() }

    override fun loadData() {
        // When presenter is null nothing is requested, so predictChart never runs and the
        // placeholders keep whatever visibility the layout gives them.
        presenter?.predictChart()
    }

    @SuppressLint("SetTextI18n")
    override fun predictChart(chart: PredictChartBean) {
        // Both lambdas capture this chart, so after a second callback the routes use the newest
        // bean's paths.
        findViewById<ConstraintLayout>(R.id.cl_school).click {
            MbaRouter.routerWithUrl(chart.routerPath)
        }
        findViewById<SimpleTitleBar>(R.id.title_bar).rightTextView.click {
            MbaRouter.routerWithUrl(chart.choiceSchoolRouterPath)
        }
        // The country and school line labels are hidden when their value is null or not above
        // zero; the aim-score labels have no such visibility rule and are always written.
        findViewById<TextView>(R.id.tv_total_score_country).apply {
            text = "国家线 ${chart.totalScore?.scoreCountry}"
            visibility = if ((chart.totalScore?.scoreCountry ?: 0) > 0) View.VISIBLE else View.GONE
        }
        findViewById<TextView>(R.id.tv_total_score_school).apply {
            text = "院校线 ${chart.totalScore?.scoreSchool}"
            visibility = if ((chart.totalScore?.scoreSchool ?: 0) > 0) View.VISIBLE else View.GONE
        }
        findViewById<TextView>(R.id.tv_total_aim_score).apply {
            text = "目标分 ${chart.totalScore?.aimScore}"
        }
        findViewById<TextView>(R.id.tv_gz_score_school).apply {
            text = "院校线 ${chart.guanzong?.scoreSchool}"
            visibility = if ((chart.guanzong?.scoreSchool ?: 0) > 0) View.VISIBLE else View.GONE
        }
        findViewById<TextView>(R.id.tv_gz_score_country).apply {
            text = "国家线 ${chart.guanzong?.scoreCountry}"
            visibility = if ((chart.guanzong?.scoreCountry ?: 0) > 0) View.VISIBLE else View.GONE
        }
        findViewById<TextView>(R.id.tv_gz_aim_score).apply {
            text = "目标分 ${chart.guanzong?.aimScore}"
        }

        findViewById<TextView>(R.id.tv_english_score_school).apply {
            text = "院校线 ${chart.english?.scoreSchool}"
            visibility = if ((chart.english?.scoreSchool ?: 0) > 0) View.VISIBLE else View.GONE
        }
        findViewById<TextView>(R.id.tv_english_score_country).apply {
            text = "国家线 ${chart.english?.scoreCountry}"
            visibility = if ((chart.english?.scoreCountry ?: 0) > 0) View.VISIBLE else View.GONE
        }
        findViewById<TextView>(R.id.tv_english_aim_score).apply {
            text = "目标分 ${chart.english?.aimScore}"
        }
        findViewById<ShapeImageView>(R.id.iv_img).loadImage(chart.uniLogo)
        findViewById<TextView>(R.id.tv_title).text = chart.schoolName
        // The three descriptors are joined with a middle dot, so each null part is interpolated as
        // text.
        findViewById<TextView>(R.id.tv_desc).text =
            "${chart.masterTypeName}·${chart.enrollMajor}·${chart.projectTypeName}"
        findViewById<TextView>(R.id.tv_tuition).text = "学费：${chart.tuition}"
        findViewById<TextView>(R.id.tv_study_address).text = "上课：${chart.studyAddress}"
        // Each statistic is drawn as a value above its year by createSpan.
        findViewById<TextView>(R.id.tv_enrollment).text =
            createSpan(this, chart.enrollment, chart.enrollmentYear)
        findViewById<TextView>(R.id.tv_grade_line).text =
            createSpan(this, chart.gradeLine, chart.gradeLineYear)
        findViewById<TextView>(R.id.tv_enroll_rate).text =
            createSpan(this, chart.enrollRate, chart.enrollRateYear)
        val llNature = findViewById<LinearLayout>(R.id.ll_nature)
        // Clearing first keeps repeated predictChart calls from stacking duplicate tag chips.
        llNature.removeAllViews()
        if (!chart.nature.isNullOrBlank()) {
            // For example, "a,b" yields two chips, and "a,,b" yields three, the middle one with
            // empty text.
            val name = chart.nature!!.split(",")
            name.forEach {
                val tv = TextView(this)
                val lp = LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT
                )
                // Dp-based spacing and padding keep chip size consistent across screen densities.
                lp.marginEnd = 4.getDp()
                tv.layoutParams = lp

                val shapeBuilder = ShapeBuilder()
                shapeBuilder.solid(R.color.colorWhite)
                shapeBuilder.stroke("#FFB2CAFF", 1f)
                shapeBuilder.corner(4f)
                tv.background = shapeBuilder.build()
                tv.text = it
                tv.textSize = 12f
                tv.setTextColor(color(R.color.colorTheme))

                val paddingH = 8.getDp()
                val paddingV = 2.getDp()
                tv.setPadding(paddingH, paddingV, paddingH, paddingV)
                llNature.addView(tv)
            }
        }
        findViewById<ScoreLineChartView>(R.id.line_chart).apply {
            // The chart, its day label and its placeholder are switched together, so exactly one
            // of chart or placeholder is visible.
            visibility = if (chart.totalScore?.predictList.isNullOrEmpty()) View.GONE else View.VISIBLE
            // Inside apply, visibility is the chart's own value just set, so the day label always
            // mirrors the chart.
            this@SchoolScoreLineActivity.findViewById<TextView>(R.id.line_chart_day).visibility = visibility
            this@SchoolScoreLineActivity.findViewById<ComEmptyView>(R.id.line_chart_empty).visibility =
                if (chart.totalScore?.predictList.isNullOrEmpty()) View.VISIBLE else View.GONE
            // setData is called even when the list is empty, so a hidden chart still gets an empty
            // list and zero thresholds; a point missing its score becomes 0 and one missing its
            // day name becomes "".
            setData(
                chart.totalScore?.predictList?.map {
                    ScorePoint(it.predictScore ?: 0, it.studyDayName ?: "")
                } ?: emptyList(),
                chart.totalScore?.scoreSchool ?: 0,
                chart.totalScore?.scoreCountry ?: 0,
                chart.totalScore?.scoreTotal ?: 0,
                chart.totalScore?.aimScore ?: 0
            )
        }
        // Same visibility and data pattern as the total chart, driven by chart.guanzong.
        findViewById<ScoreLineChartView>(R.id.line_chart_comprehensive).apply {
            visibility = if (chart.guanzong?.predictList.isNullOrEmpty()) View.GONE else View.VISIBLE
            this@SchoolScoreLineActivity.findViewById<TextView>(R.id.line_chart_comprehensive_day).visibility = visibility
            this@SchoolScoreLineActivity.findViewById<ComEmptyView>(R.id.line_chart_comprehensive_empty).visibility =
                if (chart.guanzong?.predictList.isNullOrEmpty()) View.VISIBLE else View.GONE
            setData(
                chart.guanzong?.predictList?.map {
                    ScorePoint(it.predictScore ?: 0, it.studyDayName ?: "")
                } ?: emptyList(),
                chart.guanzong?.scoreSchool ?: 0,
                chart.guanzong?.scoreCountry ?: 0,
                chart.guanzong?.scoreTotal ?: 0,
                chart.guanzong?.aimScore ?: 0
            )
        }
        // Same pattern again, driven by chart.english.
        findViewById<ScoreLineChartView>(R.id.line_chart_english).apply {
            visibility = if (chart.english?.predictList.isNullOrEmpty()) View.GONE else View.VISIBLE
            this@SchoolScoreLineActivity.findViewById<TextView>(R.id.line_chart_english_day).visibility = visibility
            this@SchoolScoreLineActivity.findViewById<ComEmptyView>(R.id.line_chart_english_empty).visibility =
                if (chart.english?.predictList.isNullOrEmpty()) View.VISIBLE else View.GONE
            setData(
                chart.english?.predictList?.map {
                    ScorePoint(it.predictScore ?: 0, it.studyDayName ?: "")
                } ?: emptyList(),
                chart.english?.scoreSchool ?: 0,
                chart.english?.scoreCountry ?: 0,
                chart.english?.scoreTotal ?: 0,
                chart.english?.aimScore ?: 0
            )
        }
    }

    /**
     * Builds a two-line span: the value in a dark 16-size custom font, then the year in a grey
     * 13-size line. A null part becomes an empty string, so only the newline remains when both are
     * missing. The activity parameter is used only to load the font.
     */
    private fun createSpan(
        activity: SchoolScoreLineActivity,
        s: String?,
        s1: String?
    ): SpannableStringBuilder = SpanUtils()
        .append(s ?: "")
        .setForegroundColor(android.graphics.Color.parseColor("#FF212838"))
        .setTypeface(activity.getFontType("D-DIN-PRO-800-ExtraBold.otf"))
        .setFontSize(16, true)
        .append("\n")
        .append(s1 ?: "")
        .setForegroundColor(android.graphics.Color.parseColor("#FF7D8494"))
        .setFontSize(13, true)
        .create()

    /**
     * The presenter receives this activity as its view, which is how predictChart gets called
     * back.
     */
    override fun providePresenter() = SchoolScoreLinePresenter(this)

    /**
     * The layout must contain every id looked up above, or findViewById returns null and the
     * non-null calls throw.
     */
    override fun provideViewRes() = R.layout.activity_school_score_line

    override fun useEventBus() = false
}
