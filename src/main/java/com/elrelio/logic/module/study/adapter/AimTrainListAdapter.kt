/*
 * Renders training tasks grouped into day cards. Each row knows whether it opens and/or closes its
 * day and picks its background corners, day title and divider from that. It also marks finished
 * tasks, dims tasks that are not updated or not started live, and colors the subject tag from
 * per-task color strings with fixed fallbacks.
 */
package com.elrelio.logic.module.study.adapter

import android.graphics.Color
import android.graphics.drawable.Drawable
import android.widget.LinearLayout
import android.widget.TextView

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.elneren.common.drawable_ext.ShapeBuilder
import com.elneren.common.ext.ifNullOrEmpty
import com.elrelio.logic.R
import com.elrelio.logic.module.study.constracts.AimTrainWrap

class AimTrainListAdapter : BaseQuickAdapter<AimTrainWrap, BaseViewHolder>(
    R.layout.item_ain_train_list,
    null
) {

    /**
     * Builds a fresh drawable on every bind: 4-unit corner radius, filled with the given color
     * string.
     */
    private fun getSubjectTagBg(colorStr: String): Drawable {
        val builder = ShapeBuilder()
        builder.corner(4f)
        builder.solid(colorStr)
        return builder.build()
    }

    override fun convert(holder: BaseViewHolder, item: AimTrainWrap?) {
        if (item == null) {
            return
        }
        // The day title's visibility flag is true exactly when the row opens a day. The divider's
        // flag is true exactly when another row of the same day follows. A day with a single task
        // therefore gets four rounded corners, the title and no divider.
        if (item.isDayFirst && item.isDayLast) {
            holder.getView<LinearLayout>(R.id.ll_box)
                .setBackgroundResource(R.drawable.shape_round_10_color_white)
            holder.setGone(R.id.tv_day_title, true)
            holder.setGone(R.id.v_line, false)
        } else if (item.isDayFirst) {
            holder.getView<LinearLayout>(R.id.ll_box)
                .setBackgroundResource(R.drawable.shape_top_round_10_color_white)
            holder.setGone(R.id.tv_day_title, true)
            holder.setGone(R.id.v_line, true)
        } else if (item.isDayLast) {
            holder.getView<LinearLayout>(R.id.ll_box)
                .setBackgroundResource(R.drawable.shape_bottom_round_10_color_white)
            holder.setGone(R.id.tv_day_title, false)
            holder.setGone(R.id.v_line, false)
        } else {
            // Middle rows use a plain white background, so the rounded top and bottom rows above
            // and below join them into one card.
            holder.getView<LinearLayout>(R.id.ll_box).setBackgroundColor(Color.WHITE)
            holder.setGone(R.id.tv_day_title, false)
            holder.setGone(R.id.v_line, true)
        }
        holder.setText(R.id.tv_content, item.task.taskdTitle)
        holder.setText(R.id.tv_day_title, item.taskDayName)
        // The completion icon's visibility follows finished(), so it tracks each task's current
        // state.
        holder.setGone(R.id.icon_complete, item.task.finished());

        // Both pending states dim the card to half opacity. The explicit 1f branch matters because
        // a recycled holder may still carry 0.5 from an earlier task.
        when {
            item.task.notUpdated() -> {
                holder.setAlpha(R.id.ll_box, 0.5f)
            }
            item.task.notStartedLive() -> {
                holder.setAlpha(R.id.ll_box, 0.5f)
            }
            else -> {
                holder.setAlpha(R.id.ll_box, 1f)
            }
        }

        val tvTag = holder.getView<TextView>(R.id.tv_subject_tag)
        tvTag.text = item.task.subjectName
        tvTag.background =
            getSubjectTagBg(item.task.aimTrainBackColor.ifNullOrEmpty { "#E5EDFF" })
        tvTag.setTextColor(Color.parseColor(item.task.aimTrainFontColor.ifNullOrEmpty { "#2066FF" }))
    }

}
