/*
 * Interface whose default extension members style TextViews that show estimated scores and how
 * they changed; it holds no state, so an implementer simply calls them on its views. ESEntity.show
 * prints the size of a change and uses isUp to pick the up or down color and icon. TextView.set
 * picks font and size by ifValid and, for invalid entities on the two listed score views,
 * re-anchors the view with alignAtMiddle before writing formatScore. ESKnowSpecial.inVisible
 * builds spanned text with SpanUtils for two subject branches and sizes the view through
 * setLayoutWidth.
 */
package com.elrelio.logic.module.question_v2.utils

import android.graphics.Typeface
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView

import androidx.annotation.IdRes
import androidx.constraintlayout.widget.ConstraintLayout

import com.elneren.common.ext.color
import com.elneren.common.ext.getDp
import com.elneren.common.ext.getFontType
import com.elneren.common.ext.inVisible
import com.elneren.common.ext.setPaddingRight
import com.elneren.common.ext.visible
import com.elneren.common.util.SpanUtils
import com.elrelio.logic.R
import com.elrelio.logic.sys.ext.fetchDrawable

import kotlin.math.abs

/**
 * @property alignAtMiddle: 约束布局校正中心（非绝对适配中心）.
 *
 */
interface EstimateScore {
    /**
     * A true flag gives the score_up color and up icon as the start drawable; a false flag gives
     * the down pair, so exactly one of the two blocks runs.
     */
    private fun TextView.isUp(flag: Boolean) {
        if (flag) {
            setTextColor(context.color(R.color.score_up))
            setCompoundDrawablesWithIntrinsicBounds(R.drawable.icon_ssa_up,0,0,0)
        }

        if (!flag) {
            setTextColor(context.color(R.color.score_down))
            setCompoundDrawablesWithIntrinsicBounds(R.drawable.icon_ssa_down,0,0,0)
        }
    }

    fun ESEntity.show(view: TextView) {
        with(view) {
            // Shown only when score is above -1 and the change is nonzero. For example, score 80
            // and change -3 is shown as "3" plus getSymbol() with down styling; a score of -1
            // hides it whatever the change.
            val flag = (score > -1 && changeScore != 0)
            typeface = context.getFontType("D-DIN-PRO-800-ExtraBold.otf")
            visible(flag)
            // abs drops the sign, so the direction is carried only by the color and icon that isUp
            // sets.
            text = abs(changeScore).toString() + symbol
            return@with isUp(changeScore > 0)
        }
    }

    /**
     * 设置约束中心适配
     *
     */
    fun TextView.alignAtMiddle(@IdRes targetViewId: Int) {
        // The safe cast makes this a no-op outside a ConstraintLayout. Constraining both start and
        // end to the same target centres the view horizontally over that target, and assigning
        // layoutParams back applies the change.
        val cstParam = layoutParams as? ConstraintLayout.LayoutParams
        cstParam?.let {
            it.startToStart = targetViewId
            it.endToEnd = targetViewId
            layoutParams = it
        }
    }

    /**
     * Returns the same entity it was given, so the call can be chained.
     */
    fun TextView.set(entity: ESEntity): ESEntity = entity.also {
        with(context) {
            // A valid entity gets the bold display font at 24; an invalid one falls back to the
            // default typeface at 15.
            if (entity.ifValid()) {
                typeface = getFontType("D-DIN-PRO-800-ExtraBold.otf")
                textSize = 24f
            }
            if (!(entity.ifValid())) {
                typeface = Typeface.DEFAULT
                textSize = 15f

                // Only the two listed score views map to their name label ids; any other id yields
                // null and keeps its current constraints.
                when (id) {
                    R.id.tv_estimate_gz_score -> {
                        // 工综， 覆盖
                        R.id.tv_estimate_gz_score_name
                    }
                    R.id.tv_estimate_english_score -> {
                        // 英语， 覆盖
                        R.id.tv_estimate_english_score_name
                    }
                    else -> null
                }?.let { it ->
                    alignAtMiddle(it)
                }
            }

            text = entity.formatScore()
        }
    }

    /**
     * Entity show
     *
     */
    fun ESKnowSpecial.inVisible(view: TextView) = with(view) {

        // Logic-and-math branch: a 35dp wide change badge made of an icon, the change value and a
        // small " %" suffix.
        if (isLogicAndMath()) {

            // For example, score 50 with change 2 shows the up icon and "2 %"; a change of 0 or a
            // score of -1 hides the badge.
            val visible = (comprehendScore > -1) && (changeScore != 0)
            // A zero change falls to the down icon and color, but the badge is hidden in that case
            // anyway.
            val iconUp = if (changeScore > 0) R.drawable.icon_ssa_up_1 else R.drawable.icon_ssa_down_1
            val colorInt = if (changeScore > 0) R.color.FF37C43B else R.color.FFE65656


            setLayoutWidth(getDp(35))
            inVisible(visible)

            SpanUtils()
                .appendImage(
                    context.fetchDrawable(
                        iconUp,
                        getDp(12),
                        getDp(12)
                    ), 1
                )
                .append(abs(changeScore).toString())
                .setForegroundColor(context.color(colorInt))
                .setFontSize(12, true)
                .setTypeface(context.getFontType("D-DIN-PRO-800-ExtraBold.otf"))
                .append(" %")
                .setForegroundColor(context.color(colorInt))
                .setFontSize(6, true)
                .create()
                .let { spanned ->
                    text = spanned
                }
        }
        else if (isEnglishAndWrite()) {

            // A zero change maps to -1, which tells the span builder below to leave out the icon
            // and change segment entirely.
            val iconUp = when {
                changeScore > 0 -> R.drawable.icon_ssa_up_1
                changeScore < 0 -> R.drawable.icon_ssa_down_1
                else -> -1
            }
            val colorInt = if (changeScore > 0) R.color.FF37C43B else R.color.FFE65656

            // Wrap content here, unlike the fixed 35dp above, so the longer score text can fit.
            setLayoutWidth(ViewGroup.LayoutParams.WRAP_CONTENT)

            // Three outcomes: degree disabled shows gray "暂不支持"; enabled with at least one exam
            // shows the score; enabled with no exams shows a "--" placeholder.
            if (degreeEnable) {

                if (examCnt > 0) {
                    SpanUtils()
                        .append(comprehendScore.toString())
                        .setForegroundColor(context.color(R.color.mba_primary_text_color))
                        .setFontSize(20, true)
                        .setTypeface(getFontType("D-DIN-PRO-800-ExtraBold.otf"))
                        .setBold()

                        .append(" 分 ")
                        .setTypeface(context.getFontType("D-DIN-PRO-800-ExtraBold.otf"))
                        .setForegroundColor(context.color(R.color.mba_primary_text_color))
                        .setFontSize(9, true)

                        .apply {
                            // For example, score 65 with change -4 renders "65 分 " followed by the
                            // down icon and "4 分"; with change 0 only "65 分 " appears.
                            if (iconUp != -1) {
                                appendImage(
                                    context.fetchDrawable(
                                        iconUp,
                                        getDp(12),
                                        getDp(12)
                                    ), 1
                                )
                                    .append(abs(changeScore).toString())
                                    .setFontSize(12, true)
                                    .setTypeface(getFontType("D-DIN-PRO-800-ExtraBold.otf"))
                                    .setForegroundColor(context.color(colorInt))

                                    .append(" 分")
                                    .setTypeface(context.getFontType("D-DIN-PRO-800-ExtraBold.otf"))
                                    .setFontSize(6, true)
                                    .setForegroundColor(context.color(colorInt))
                            }
                        }
                        .create()
                        .let { spanned ->
                            text = spanned
                        }
                } else {
                    SpanUtils()
                        .append("--")
                        .setTypeface(getFontType("D-DIN-PRO-800-ExtraBold.otf"))
                        .setForegroundColor(context.color(R.color.mba_primary_text_color))
                        .setFontSize(15, true)

                        .append(" 分")
                        .setTypeface(getFontType("D-DIN-PRO-800-ExtraBold.otf"))
                        .setForegroundColor(context.color(R.color.mba_primary_text_color))
                        .setFontSize(9, true)

                        .create()
                        .let {
                            text = it
                        }
                }
            } else {
                SpanUtils()
                    .append("暂不支持")
                    .setForegroundColor(context.color(R.color.colorTextGray))
                    .setFontSize(15, true)
                    .create()
                    .let {
                        text = it
                    }
            }

            // Right padding is applied in every English-and-writing outcome; the logic-and-math
            // branch never sets it.
            setPaddingRight(getDp(10))
        }


    }

    /**
     * Only LinearLayout and ConstraintLayout params are changed, edited in place; views under any
     * other parent keep their width.
     */
    private fun TextView.setLayoutWidth(size: Int) {
        if (layoutParams is LinearLayout.LayoutParams) {
            layoutParams.width = size
        }
        if (layoutParams is ConstraintLayout.LayoutParams) {
            layoutParams.width = size
        }
    }
}
