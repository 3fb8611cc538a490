/*
 * Binds one knowledge-special row of a weekly mastery report, showing historical, last-week,
 * change and suggested values with labels and a unit chosen by subject.
 */
package com.elrelio.logic.module.question_v2.adapter

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.elneren.common.ext.color
import com.elneren.common.ext.orZero
import com.elrelio.logic.R
import com.elrelio.service_lib.api.bean.Special

class DegreeWeekSpecialAdapter :
    BaseQuickAdapter<Special, BaseViewHolder>(R.layout.item_degree_week_special) {
    override fun convert(viewHolder: BaseViewHolder, item: Special?) {
        if (item == null) return

        // Subjects 1 and 2 are shown as mastery percentages and any other subject as estimated
        // scores; e.g. studyDegreeName "75" shows "75%" for subject 1 and "75分" for subject 3.
        val isQuan = item.subjectId == 1 || item.subjectId == 2
        val unit = if (isQuan) "%" else "分"

        viewHolder
            .setText(R.id.tv_know_special_name, item.knowSpecialName)
            .setText(R.id.tv_study_degree_last_top, if (isQuan) "历史掌握度" else "历史预估分")
            .setText(R.id.tv_study_degree_top, if (isQuan) "上周掌握度" else "上周预估分")
            .setText(R.id.tv_study_degree_suggest_top, if (isQuan) "建议掌握度" else "建议分数")
            .setText(R.id.tv_study_degree_last, item.studyDegreeLastName + unit)
            .setText(R.id.tv_study_degree, item.studyDegreeName + unit)
            .setText(R.id.tv_study_degree_change, item.studyDegreeChangeName + unit)
            .setText(R.id.tv_study_degree_suggest, item.studyDegreeSuggestName + unit)
            .setTextColor(R.id.tv_study_degree_change, if (item.studyDegreeChange != 0) {
                // A positive change uses score_up and a negative one score_down; a null change is
                // not equal to 0, so it reaches this branch and orZero makes it score_down.
                mContext.color(if (item.studyDegreeChange.orZero() > 0) R.color.score_up else R.color.score_down)
            } else {
                mContext.color(R.color.mba_primary_text_color)
            })
            .setText(R.id.tv_summary_special, item.summarySpecial)
            .setGone(R.id.tv_suggested_strengthening, item.feebleFlag == true)
            .addOnClickListener(R.id.ll_degree_week)
    }
}
