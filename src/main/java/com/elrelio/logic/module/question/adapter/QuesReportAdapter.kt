/*
 * Binds one card per subject in a learning report. The subject code picks a background drawable,
 * the server-formatted names fill the predicted score, beat rate and accuracy, and the numeric
 * fields share one bundled display font.
 */
package com.elrelio.logic.module.question.adapter

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.elneren.common.ext.getFontType
import com.elneren.common.ext.isNull
import com.elrelio.logic.R
import com.elrelio.service_lib.api.bean.QuesSubject

class QuesReportAdapter(quesSubjectList: List<QuesSubject>) :
    BaseQuickAdapter<QuesSubject, BaseViewHolder>(R.layout.item_ques_report, quesSubjectList) {
    override fun convert(helper: BaseViewHolder, item: QuesSubject?) {
        // The method returns early when isNull reports the item missing, so item!! below cannot
        // throw.
        if (item.isNull()) return

        // 2: mathematics, 3: English, anything else: logic
        val subjectBackgroundId = when (item!!.subject) {
            2 -> R.drawable.ic_learning_report_mathematics
            3 -> R.drawable.ic_learning_report_english
            else -> R.drawable.ic_learning_report_logic
        }
        helper.setBackgroundRes(R.id.tv_ques_report_subject, subjectBackgroundId)
            .setText(R.id.tv_ques_report_subject, item.subjectName)
            .setText(R.id.tv_ques_report_predict_score, item.predictScoreName)
            .setText(R.id.tv_ques_report_beat_rate, item.defeatRatioName)
            .setText(R.id.tv_ques_report_total_count, "${item.quesCnt}")
            .setText(R.id.tv_ques_report_wrong_count, "${item.quesError}")
            .setText(R.id.tv_ques_report_accuracy, item.accuracy)
            .setTypeface(
                mContext.getFontType("D-DIN-PRO-800-ExtraBold.otf"),
                R.id.tv_ques_report_predict_score,
                R.id.tv_ques_report_beat_rate,
                R.id.tv_ques_report_total_count,
                R.id.tv_ques_report_wrong_count,
                R.id.tv_ques_report_accuracy
            )
    }
}
