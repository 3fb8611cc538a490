/*
 * Renders a flat list that mixes section headers and papers, choosing the layout by each item's
 * view type. Type 1 binds a PaperSection title. Type 2 binds a Paper row with its last-answer
 * progress, practice stats, name and an icon picked from the shared PaperListType.type. Each item
 * must match its type, because each branch casts without checking.
 */
package com.elrelio.logic.module.question.adapter

import com.chad.library.adapter.base.BaseMultiItemQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.chad.library.adapter.base.entity.MultiItemEntity
import com.elrelio.logic.R
import com.elrelio.logic.module.question.constracts.PaperListType
import com.elrelio.service_lib.api.bean.Paper
import com.elrelio.service_lib.api.bean.PaperSection

class PaperListAdapter(data: MutableList<MultiItemEntity>?) :
        BaseMultiItemQuickAdapter<MultiItemEntity, BaseViewHolder>(data) {

    init {
        // 1: section header, 2: paper child
        addItemType(1, R.layout.item_paper_list_section)
        addItemType(2, R.layout.item_paper_list_child)
    }

    override fun convert(helper: BaseViewHolder, item: MultiItemEntity?) {
        if (null != item) {
            when(helper.itemViewType) {
                1 -> {
                    val itemTitle = item as PaperSection

                    helper.setText(R.id.tv_paper_section_name, itemTitle.name)
                }
                2 -> {
                    val childItem = item as Paper

                    helper.setGone(R.id.tv_paper_record, null != childItem.paperRecord)
                    // When a record exists, its signIndex and totalCount fill the progress string,
                    // for example 3 and 20. With no record the view is only hidden, and its
                    // earlier text stays.
                    childItem.paperRecord?.run {
                        helper.setText(R.id.tv_paper_record,
                                String.format(helper.itemView.context.getString(R.string.ques_last_answer_progress), signIndex, totalCount))
                    }

                    // The stats text is set even when userPracticeTime is 0; the row is only
                    // hidden then.
                    helper.setGone(R.id.tv_times_and_avg_score, childItem.userPracticeTime > 0)
                    helper.setText(R.id.tv_times_and_avg_score,
                            String.format(helper.itemView.context.getString(R.string.ques_times_and_avg_score),
                                    childItem.userPracticeTime, childItem.userAvgScoreName))

                    helper.setText(R.id.tv_paper_name, childItem.paperName)
                    // The icon reads PaperListType.type at bind time, so rows already on screen
                    // change only after they are rebound.
                    helper.setImageResource(R.id.iv_paper_practice, if (PaperListType.type == PaperListType.PRINT) R.drawable.ic_enter
                        else R.drawable.ic_knowledge_practice)
                }
            }
        }
    }
}
