/*
 * A subject-progress card that inflates its layout and fills up to three label/value blocks from a
 * list of SubjectBlockBean. The first bindData shows exactly as many rows as there are beans. The
 * second keeps the first two rows visible and renders a styled current/total value when the stage
 * status is 1 or 2.
 */
package com.elrelio.logic.module.study.view

import android.content.Context
import android.graphics.Color
import android.text.SpannableStringBuilder
import android.util.AttributeSet
import android.view.View
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.TextView
import androidx.core.view.isGone
import androidx.core.view.isVisible
import com.elneren.common.ext.getFontType
import com.elneren.common.util.SpanUtils
import com.elrelio.logic.R
import com.elrelio.logic.module.study.adapter.SubjectBlockBean

/**
 * 科目进度学习计划卡片
 */
class AIClassStudyPlanSubjectProgressView @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null
) : FrameLayout(context, attrs) {
    /**
     * Lazy, so the findViewById lookups run only after init has inflated the layout; NONE skips
     * synchronization on first access.
     */
    private val blockViews by lazy(LazyThreadSafetyMode.NONE) {
        listOf(
            BlockView(
                findViewById<TextView>(R.id.tv_subject_block_first_label),
                findViewById<TextView>(R.id.tv_subject_block_first)
            ),
            BlockView(
                findViewById<TextView>(R.id.tv_subject_block_second_label),
                findViewById<TextView>(R.id.tv_subject_block_second)
            ),
            BlockView(
                findViewById<TextView>(R.id.tv_subject_block_third_label),
                findViewById<TextView>(R.id.tv_subject_block_third)
            )
        )
    }

    init {
        inflate(context, R.layout.view_ai_class_study_plan_subject_progress, this)
    }

    fun bindData(blockData: List<SubjectBlockBean>?) {
        // Null or empty input leaves the previous visibility and text untouched.
        if (blockData.isNullOrEmpty()) return
        // Every row is hidden first so that rows from an earlier, longer list do not stay visible;
        // with two beans, the first and second rows show and the third stays gone.
        blockViews.forEach { view -> (view.label.parent as? LinearLayout)?.isGone = true }
        // take caps the count at three, so extra beans are ignored.
        blockViews.take(blockData.size).forEachIndexed { i, view ->
            val parentView = view.label.parent as? LinearLayout
            parentView?.isVisible = true
            val bean = blockData[i]
            view.label.text = bean.key
            view.value.text = bean.totalValue
        }
    }

    fun bindData(stageStatus: Int, blockData: List<SubjectBlockBean>) {
        // The third block is only shown when there is data for every block
        val hasThree = blockData.size == blockViews.size
        findViewById<View>(R.id.ll_subject_block_third).isVisible = hasThree
        // Any size other than three fills only two blocks, so blockData must hold at least two
        // beans; with four, only the first two are shown.
        val take = if (hasThree) blockViews.size else blockViews.size - 1
        blockViews.take(take).forEachIndexed { i, view ->
            val bean = blockData[i]
            view.label.text = bean.key
            // Stages 1 and 2 show current over total, and other stages show the total alone.
            view.value.text = if (stageStatus == 1 || stageStatus == 2) {
                createCompletedText(bean)
            } else {
                bean.totalValue
            }
        }
    }

    /**
     * The label's parent LinearLayout is the row whose visibility bindData toggles.
     */
    private data class BlockView(
        val label: TextView,
        val value: TextView,
    )

    /**
     * For curValue "3" and totalValue "10", this yields "3/10": the "3" is bold, larger and dark,
     * and "/10" is smaller and gray.
     */
    private fun createCompletedText(bean: SubjectBlockBean): SpannableStringBuilder {
        return SpanUtils()
            .append(bean.curValue)
            .setBold()
            .setTypeface(getFontType(context, "D-DIN-PRO-800-ExtraBold.otf"))
            .setFontSize(18, true)
            .setForegroundColor(Color.parseColor("#FF212838"))
            .append("/${bean.totalValue}")
            .setFontSize(13, true)
            .setForegroundColor(Color.parseColor("#FF7D8494"))
            .create()
    }
}
