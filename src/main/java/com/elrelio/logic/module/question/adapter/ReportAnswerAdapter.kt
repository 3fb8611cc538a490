/*
 * Colours each numbered answer cell by whether and how it was answered. It relies on quesType
 * having been set on each answer by ReportAnswerSheetAdapter before the list is shown.
 */
package com.elrelio.logic.module.question.adapter

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.elneren.common.ext.color
import com.elrelio.logic.R
import com.elrelio.service_lib.api.bean.QuesAnswer

/**
 * 答题卡数字列表
 */
class ReportAnswerAdapter( quesAnswer: List<QuesAnswer> ): BaseQuickAdapter<QuesAnswer, BaseViewHolder>(R.layout.item_exam_report_answer,quesAnswer){
    override fun convert(holder: BaseViewHolder, quesAnswer: QuesAnswer) {
        holder.setText(R.id.tv_answer,quesAnswer.totalIndex.toString())
        // A cell counts as answered if a choice was recorded or a subjective score exists.
        // Subjective answers get one fixed background, while objective ones turn green only when
        // userSign equals sign, e.g. "B" against "B", and red otherwise.
        if (quesAnswer.userSign.isNotEmpty() || !quesAnswer.subjectiveScore.isNullOrEmpty()){
            if (ReportAnswerSheetAdapter.isSubjectiveQues(quesAnswer.quesType)) {
                holder.setBackgroundRes(R.id.tv_answer,R.drawable.ic_item_objective_answer)
            } else {
                holder.setBackgroundRes(R.id.tv_answer, if(quesAnswer.userSign == quesAnswer.sign) R.drawable.shape_circle_green else R.drawable.shape_circle_red)
            }
            holder.setTextColor(R.id.tv_answer,mContext.color(R.color.colorWhite))
        }else{
            holder.setBackgroundRes(R.id.tv_answer,R.drawable.shape_circle_gray)
                    .setTextColor(R.id.tv_answer,mContext.color(R.color.mba_gray_3_color))
        }
    }
}
