/*
 * Binds each Paper to an item_paper_list row: its name, a fixed unfinished-attempt note when a
 * paper record exists, a practice-times and average-score line, and the submit count. The print
 * and practice icons are registered as child click targets, so taps on them reach the item-child
 * click listener set on this adapter.
 */
package com.elrelio.logic.module.question.adapter

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.elrelio.logic.R
import com.elrelio.service_lib.api.bean.Paper

class PaperAdapter(papers: MutableList<Paper>?) :
        BaseQuickAdapter<Paper, BaseViewHolder>(R.layout.item_paper_list, papers) {

    override fun convert(helper: BaseViewHolder, item: Paper?) {
        if (null != item) {
            helper.setText(R.id.tv_paper_name, item.paperName)

            // With BaseViewHolder, true shows the view and false hides it with GONE, so the note
            // appears only when paperRecord is not null.
            helper.setGone(R.id.tv_paper_record, null != item.paperRecord)
            if (null != item.paperRecord) {
                helper.setText(R.id.tv_paper_record, mContext.getString(R.string.ques_last_answer_not_done))
            }

            // Subject "4" never shows practice times and average score
            if (item.subject.toString() != "4" && item.userPracticeTime > 0) {
                helper.setGone(R.id.tv_times_and_avg_score, true)
                helper.setText(R.id.tv_times_and_avg_score, String.format(helper.itemView.context.getString(R.string.ques_times_and_avg_score),
                        item.userPracticeTime, item.userAvgScoreName))
            } else {
                helper.setGone(R.id.tv_times_and_avg_score, false)
            }
            helper.setText(R.id.tv_paper_count, String.format(helper.itemView.context.getString(R.string.paper_submit_count_temp), item.numSubmit))

            helper.addOnClickListener(R.id.iv_paper_print)
            helper.addOnClickListener(R.id.iv_paper_practice)

        }
    }

}
