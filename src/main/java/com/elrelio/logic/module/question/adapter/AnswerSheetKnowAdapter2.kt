/*
 * Binds a flat list of knowledge-point statistics, one layout per row, with title, counts
 * subtitle, divider and tag chips. Subtitle and tags follow the same rules as the multi-level
 * answer-sheet adapter: subjective items get placeholder counts, and blank tag names are skipped.
 * The divider appears under every row except the last in the data list.
 */
package com.elrelio.logic.module.question.adapter

import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.elneren.common.ext.dp
import com.elrelio.logic.R
import com.elrelio.service_lib.api.bean.KnowStatisTree

class AnswerSheetKnowAdapter2 : BaseQuickAdapter<KnowStatisTree, BaseViewHolder>(R.layout.item_answer_sheet_know_list_2, listOf()) {

    override fun convert(helper: BaseViewHolder, item: KnowStatisTree) {
        // The last setVisible compares layoutPosition with data.lastIndex, so only the final row
        // loses its divider.
        helper.setText(R.id.tv_ques_know_title, item.knowSpecialName)
            .setText(
                R.id.tv_ques_know_subtitle,
                if (item.subjectiveFlag == true) {
                    "答对--道  |  正确率--"
                } else {
                    // rightCnt, quesCnt and accuracy fill the template's specifiers in that order.
                    String.format(
                        mContext.resources.getString(R.string.ques_answer_sheet_know_temp),
                        item.rightCnt,
                        item.quesCnt,
                        item.accuracy
                    )
                }
            )
            .setVisible(R.id.view_line_linear, helper.layoutPosition != data.lastIndex)

        helper.getView<LinearLayout>(R.id.ll_tag).apply {
            // Recycled holders still hold the previous item's chips, so they are removed before
            // the current item's chips are added.
            removeAllViews()
            // Type name comes before difficulty name, and null or blank entries are left out; with
            // none left, the container is GONE.
            arrayOf(item.knowSpecialTypeName, item.knowSpecialDifficultyName)
                .filterNotNull()
                .filter { it.isNotBlank() }
                .apply { visibility = if (isEmpty()) View.GONE else View.VISIBLE }
                .forEachIndexed { index, str ->
                    buildTagView(mContext, str).apply {
                        addView(this)
                        // Every chip after the first gets a 4dp start gap, and the top, right and
                        // bottom margins it was given are kept.
                        if (index > 0) {
                            val currentTop = (layoutParams as? ViewGroup.MarginLayoutParams)?.topMargin ?: 0
                            val currentRight = (layoutParams as? ViewGroup.MarginLayoutParams)?.rightMargin ?: 0
                            val currentBottom = (layoutParams as? ViewGroup.MarginLayoutParams)?.bottomMargin ?: 0
                            layoutParams = (layoutParams as LinearLayout.LayoutParams).apply {
                                setMargins(4.dp, currentTop, currentRight, currentBottom)
                            }
                        }
                    }
                }
        }
    }

}
