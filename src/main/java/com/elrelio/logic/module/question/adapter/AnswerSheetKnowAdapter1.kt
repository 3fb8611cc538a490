/*
 * Renders a flattened, expandable knowledge tree in which item types 1, 2 and 3 share one layout
 * and differ only in margins, arrow icon, background and divider. Each bind compares the view type
 * of the neighbouring positions to find where a run of same-type rows starts and ends. Those run
 * edges choose the rounded background and extra bottom spacing for type-3 groups and decide which
 * dividers show. Subtitle text and tag chips follow the same rules as the single-level adapter,
 * with tags built by buildTagView.
 */
package com.elrelio.logic.module.question.adapter

import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout

import androidx.constraintlayout.widget.ConstraintLayout

import com.chad.library.adapter.base.BaseMultiItemQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.elneren.common.ext.dp
import com.elrelio.logic.R
import com.elrelio.service_lib.api.bean.KnowStatisTree

class AnswerSheetKnowAdapter1 : BaseMultiItemQuickAdapter<KnowStatisTree, BaseViewHolder>(emptyList()) {

    init {
        // All three types inflate the same layout, so a recycled holder can arrive carrying
        // another type's margins, icon or background; each branch below therefore resets those
        // properties itself.
        addItemType(1, R.layout.item_answer_sheet_know_list_1)
        addItemType(2, R.layout.item_answer_sheet_know_list_1)
        addItemType(3, R.layout.item_answer_sheet_know_list_1)
    }

    override fun convert(helper: BaseViewHolder, item: KnowStatisTree) {
        val position = helper.bindingAdapterPosition
        // First / last item of a run of items with the same view type
        val topInset = getItemViewType(position - 1) != getItemViewType(position)
        // For the types 3, 3, 1 in that order, the second type-3 row gets bottomInset because the
        // row after it differs.
        val bottomInset = getItemViewType(position + 1) != getItemViewType(position)

        val rootView = helper.getView<ConstraintLayout>(R.id.root_view)
        val iv = helper.getView<ImageView>(R.id.iv_expand)
        when (item.itemType) {
            1 -> {
                rootView?.let {
                    it.layoutParams = (it.layoutParams as ViewGroup.MarginLayoutParams).apply { setMargins(16.dp, 0, 16.dp, 0) }
                }
                // An expanded parent turns its arrow to 270°, a collapsed one to 90°, and a
                // childless row shows the no-data icon unrotated.
                iv.rotation = if (item.hasSubItem()) (if (item.isExpanded) 270f else 90f) else 0f
                iv.setImageResource(if (item.hasSubItem()) R.drawable.ic_black_round_arrow else R.drawable.ic_knowledge_not_data)
                // At this level the divider is hidden only on the last row of the whole list.
                helper.setVisible(R.id.view_line_linear, data.size - 1 != position)
            }

            2 -> {
                rootView?.let {
                    it.layoutParams = (it.layoutParams as ViewGroup.MarginLayoutParams).apply { setMargins(24.dp, 0, 24.dp, 0) }
                }
                val nextViewType = getItemViewType(position + 1)
                iv.rotation = 0f
                iv.setImageResource(if (item.hasSubItem() && !item.isExpanded) R.drawable.ic_knowledge_not_expand_2th else R.drawable.ic_knowledge_expand_2th)
                // INVISIBLE rather than GONE keeps the icon's space, so titles of childless rows
                // stay in line with those of parents.
                iv.visibility = if (item.hasSubItem()) View.VISIBLE else View.INVISIBLE
                // The divider shows when the next row is type 1 or another type 2, since
                // nextViewType is then 2 and bottomInset is false. It is hidden when type-3
                // children follow or when a run of type 2 ends for any other reason.
                helper.setVisible(R.id.view_line_linear, nextViewType == 1 || (nextViewType != 3 && !bottomInset))
            }

            3 -> {
                iv.visibility = View.GONE
                rootView?.let {
                    it.layoutParams = (it.layoutParams as ViewGroup.MarginLayoutParams).apply {
                        // Only the last row of a type-3 run gets the extra 20dp bottom margin,
                        // which separates the group from what follows.
                        setMargins(50.dp, 0, 16.dp, if (bottomInset) 20.dp else 0)
                    }
                }
                // A run of one row gets the "once" style, the first row of a longer run the top
                // style, the last row the bottom style, and middle rows the default.
                rootView.background = when {
                    topInset && bottomInset -> ItemStyle.thirdOnceStyle
                    topInset -> ItemStyle.thirdTopStyle
                    bottomInset -> ItemStyle.thirdBottomLastStyle
                    else -> ItemStyle.thirdDefaultStyle
                }
                // Inside a type-3 run the divider appears between rows but not under the last one.
                helper.setVisible(R.id.view_line_linear, !bottomInset)
            }
        }

        helper.setText(R.id.tv_ques_know_title, item.knowSpecialName)
            .setText(
                R.id.tv_ques_know_subtitle,
                if (item.subjectiveFlag == true) {
                    "答对--道  |  正确率--"
                } else {
                    // The template receives rightCnt, quesCnt and accuracy in that order, so its
                    // format specifiers must match that order.
                    String.format(
                        mContext.resources.getString(R.string.ques_answer_sheet_know_temp),
                        item.rightCnt,
                        item.quesCnt,
                        item.accuracy
                    )
                }
            )

        helper.getView<LinearLayout>(R.id.ll_tag).apply {
            // The holder is recycled, so old chips are cleared first; without this, tags would
            // pile up across binds.
            removeAllViews()
            // Null and blank names are dropped, and if none are left the whole tag row is GONE.
            arrayOf(item.knowSpecialTypeName, item.knowSpecialDifficultyName)
                .filterNotNull()
                .filter { it.isNotBlank() }
                .apply { visibility = if (isEmpty()) View.GONE else View.VISIBLE }
                .forEachIndexed { index, str ->
                    buildTagView(mContext, str).apply {
                        addView(this)
                        // The first chip keeps its default margins, and each later chip gets a 4dp
                        // left gap while its other margins stay as they were. Margins are set
                        // after addView because the chip has no layout params until its parent
                        // assigns them.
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
