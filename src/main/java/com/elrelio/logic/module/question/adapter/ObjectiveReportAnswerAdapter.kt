/*
 * Binds one question of an objective answer report: its overall number, a background and text
 * colour set by userSignEmpty, an AI grading score and a grading-status icon.
 */
package com.elrelio.logic.module.question.adapter

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.elneren.common.ext.color
import com.elneren.common.ext.getFontType
import com.elneren.common.util.SpanUtils
import com.elrelio.logic.R
import com.elrelio.service_lib.api.bean.QuesAnswer

/**
 * 客观题答题报告-答题选项
 */
class ObjectiveReportAnswerAdapter(quesAnswer: List<QuesAnswer>) : BaseQuickAdapter<QuesAnswer, BaseViewHolder>(
    R.layout.item_objective_answer, quesAnswer) {

    /**
     * The score text puts a label before userScore, which becomes empty when null. It uses 18 dp
     * in the bundled extra-bold font, and is shown only when isPgFinish is true; otherwise it is
     * GONE.
     */
    override fun convert(holder: BaseViewHolder, quesAnswer: QuesAnswer) {
        // When userSignEmpty is true, the number gets a gray circle and gray text. Otherwise it
        // gets the filled background and white text.
        holder.setText(R.id.tv_answer, "${quesAnswer.totalIndex}") //题目序号
            .setBackgroundRes(
                R.id.tv_answer,
                if (quesAnswer.userSignEmpty) R.drawable.shape_circle_gray else R.drawable.ic_item_objective_answer
            ) //序号背景
            .setTextColor(
                R.id.tv_answer,
                if (quesAnswer.userSignEmpty) mContext.color(R.color.mba_gray_3_color) else mContext.color(R.color.colorWhite)
            )
            .setText(
                R.id.tv_answer_score, SpanUtils()
                    .append("AI批改得分 ")
                    .append(quesAnswer.userScore ?: "")
                    .setFontSize(18,true) //得分
                    .setTypeface(mContext.getFontType("D-DIN-PRO-800-ExtraBold.otf"))
                    .create()
            )
            .setGone(R.id.tv_answer_score, quesAnswer.isPgFinish)
            .setImageResource(R.id.iv_ai_pg_status, when {
                // Loading takes priority over too few words, and any other state shows the error
                // icon. The icon is visible only while loading, on error or with too few words.
                // For example, loading and too few words together show the loading icon.
                quesAnswer.isPgLoading -> R.drawable.ic_ai_pg_loading //加载中
                quesAnswer.tooFewWords -> R.drawable.ic_ai_pg_too_few_words //字数太少
                else -> R.drawable.ic_ai_pg_error
            }) //批改状态图标
            .setGone(
                R.id.iv_ai_pg_status,
                quesAnswer.isPgLoading || quesAnswer.isPgError || quesAnswer.tooFewWords
            ) //加载中, 错误, 太少字数
    }
}
