/*
 * Bottom card of the AI practice page (AIClassQuesFragment, R.id.ai_class_bottom_view). Each
 * `show…` call replaces the card's content: the diagnostic-test entry (showView1), the test result
 * with logic and maths ratios (showView2), the final predicted scores (showView3), an error with a
 * refresh button (showErrorView) and a looping loading animation with its line (showLoadingView).
 * Buttons hand the tap to the callback the fragment passes in; stopContentAnimations stops the
 * loading animation when the page's view goes away.
 */
package com.elrelio.logic.module.study.view

import android.animation.ValueAnimator
import android.content.Context
import android.graphics.Typeface
import android.util.AttributeSet
import android.view.Gravity
import android.view.LayoutInflater
import android.widget.LinearLayout
import android.widget.TextView
import com.airbnb.lottie.LottieAnimationView
import com.elneren.common.ext.color
import com.elneren.common.ext.getDp
import com.elneren.common.util.click
import com.elrelio.logic.R

/**
 * Content is built in code rather than from a layout. Each show call clears the card, then stacks
 * texts and at most one button vertically.
 */
class AIClassQuesBottomView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) :
    LinearLayout(context, attrs) {

    /**
     * Vertical stacking on a white rounded background with 20dp padding on every side. It applies
     * to every content variant.
     */
    init {
        orientation = VERTICAL
        setBackgroundResource(R.drawable.shape_round_16_color_white)
        setPadding(getDp(20), getDp(20), getDp(20), getDp(20))
    }

    /**
     * 摸底测试入口
     */
    fun showView1(title: String? = null, onFetchData: () -> Unit) {
        // Clearing first keeps repeated calls from stacking content from earlier states.
        removeAllViews()
        // A null title falls back to the default diagnostic heading.
        addText(title ?: "AI考情与掌握度诊断", 17f, true)
        addText("完成诊断，AI为你定制专属刷题计划", 14f, false)
        addButton("开始") { onFetchData() }
    }

    /**
     * 摸底测试结果：逻辑、数学得分率及等级
     */
    fun showView2(logicScore: Int, logicLabel: String, mathScore: Int, mathLabel: String, onFetchData: () -> Unit) {
        removeAllViews()
        addText("摸底测试结果", 17f, true)
        // Scores are printed as percentages with their label. For example, 72 and a label L give
        // "72% L".
        addText("逻辑得分率 $logicScore% $logicLabel", 14f, false)
        addText("数学得分率 $mathScore% $mathLabel", 14f, false)
        addButton("继续诊断") { onFetchData() }
    }

    /**
     * 全部完成：预测总分及各科预测分
     */
    fun showView3(
        predictScore: Int?, predictLogic: Int?, predictMath: Int?, predictWriting: Int?,
        message: String, onFetchData: () -> Unit
    ) {
        removeAllViews()
        // A null prediction is printed as "-". For example, predictScore null gives "预测总分 -".
        addText("预测总分 ${predictScore ?: "-"}", 17f, true)
        addText("逻辑 ${predictLogic ?: "-"}  数学 ${predictMath ?: "-"}  写作 ${predictWriting ?: "-"}", 14f, false)
        addText(message, 14f, false)
        addButton("查看报告") { onFetchData() }
    }

    fun showErrorView(errorTip: String, btnText: String, onRefresh: () -> Unit) {
        removeAllViews()
        // Inflated with attachToRoot false, so inflate returns the layout's own root. apply can
        // then fill it and add it once, with this view's layout params.
        LayoutInflater.from(context).inflate(R.layout.layout_ai_class_error, this, false).apply {
            findViewById<TextView>(R.id.tv_error_title).text = errorTip
            findViewById<TextView>(R.id.tv_retry).apply {
                text = btnText
                click { onRefresh() }
            }
            addView(this)
        }
    }

    fun showLoadingView(message: String) {
        removeAllViews()
        // A 68dp square, centred horizontally and repeating forever. It keeps playing until
        // stopContentAnimations cancels it.
        LottieAnimationView(context).apply {
            layoutParams = LayoutParams(getDp(68), getDp(68)).apply { gravity = Gravity.CENTER_HORIZONTAL }
            setAnimation(R.raw.ic_ai_loading)
            repeatCount = ValueAnimator.INFINITE
            addView(this)
            playAnimation()
        }
        // addText returns the TextView it added, so the message can be centred after the fact.
        addText(message, 17f, false).gravity = Gravity.CENTER
    }

    fun stopContentAnimations() {
        // Only direct children are checked, which is where showLoadingView places the animation.
        for (i in 0 until childCount) (getChildAt(i) as? LottieAnimationView)?.cancelAnimation()
    }

    /**
     * Adds a full-width text with a 6dp top margin and returns it for further styling. size is
     * given in sp.
     */
    private fun addText(text: CharSequence, size: Float, bold: Boolean): TextView =
        TextView(context).apply {
            this.text = text
            textSize = size
            if (bold) typeface = Typeface.DEFAULT_BOLD
            setTextColor(context.color(R.color.mba_primary_text_color))
            layoutParams = LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT).apply {
                topMargin = getDp(6)
            }
            addView(this)
        }

    /**
     * The button is full width, 44dp high and sits 16dp below the content. A tap calls onClick.
     */
    private fun addButton(text: String, onClick: () -> Unit) {
        TextView(context).apply {
            this.text = text
            textSize = 16f
            gravity = Gravity.CENTER
            setTextColor(context.color(R.color.colorWhite))
            setBackgroundResource(R.drawable.shape_round_10_8973ff)
            layoutParams = LayoutParams(LayoutParams.MATCH_PARENT, getDp(44)).apply {
                topMargin = getDp(16)
            }
            click { onClick() }
            addView(this)
        }
    }
}
