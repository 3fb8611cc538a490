/*
 * Binds one weekly subject row of the AI practice study plan. The subject gets a text name and a
 * matching left icon, and the knowledge item shows its name and frequency. A coloured degree line
 * shows a prefix plus the degree name and a rating tag. createDegreeSpan chooses the rating band
 * from studyDegree and calls one of four callbacks. convert supplies those callbacks, so the
 * colours and tag texts stay at the binding site.
 */
package com.elrelio.logic.module.study.adapter

import android.graphics.Color
import android.text.SpannableStringBuilder
import android.widget.TextView

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.elneren.common.util.CommonUtils
import com.elneren.common.util.SpanUtils
import com.elrelio.logic.R
import com.elrelio.service_lib.api.bean.AistWeekSubject

/**
 * @Description: ai练习 学习规划
 */
class AIPracticeStudyPlanWeekAdapter :
    BaseQuickAdapter<AistWeekSubject, BaseViewHolder>(R.layout.item_ai_practice_study_plan_week_subject) {

    override fun onAttachedToRecyclerView(recyclerView: RecyclerView) {
        super.onAttachedToRecyclerView(recyclerView)
        // Sets a vertical linear layout manager whenever the adapter is attached, replacing any
        // manager set on that RecyclerView before.
        recyclerView.layoutManager = LinearLayoutManager(mContext)
    }

    override fun convert(viewHolder: BaseViewHolder, aiPlanWeekInfo: AistWeekSubject?) {
        // A null item returns early, so the row keeps whatever a recycled view last showed.
        if (aiPlanWeekInfo == null)
            return
        val tvSubjectName = viewHolder.getView<TextView>(R.id.tv_subject_name)
        setSubjectName(tvSubjectName, aiPlanWeekInfo.subjectId)
        viewHolder
            .setGone(R.id.tv_subject_name, aiPlanWeekInfo.showSubjectName)
            .setText(R.id.tv_know_name, aiPlanWeekInfo.knowSpecialName)
            .setText(R.id.tv_know_fre, aiPlanWeekInfo.examYearFreq)
            .setText(
                R.id.tv_know_degree, createDegreeSpan(aiPlanWeekInfo, {
                // Each lambda appends the degree name, its tag and the tag colour to the shared
                // SpanUtils after the prefix; createDegreeSpan calls exactly one of them.
                it.append("${aiPlanWeekInfo.studyDegreeName}  [需加强]")
                    .setForegroundColor(Color.parseColor("#FFE65656"))
            }, {
                it.append("${aiPlanWeekInfo.studyDegreeName}  [薄弱]")
                    .setForegroundColor(Color.parseColor("#FFFF7043"))
            }, {
                it.append("${aiPlanWeekInfo.studyDegreeName}  [良好]")
                    .setForegroundColor(Color.parseColor("#FF212838"))
            }, {
                it.append("${aiPlanWeekInfo.studyDegreeName}  [优秀]")
                    .setForegroundColor(Color.parseColor("#FF36C33A"))
            })
            )

        // For subjectId 4 the visibility flag passed for the accuracy, time and separator views is
        // false; for every other subject it is true.
        val isShowTime = aiPlanWeekInfo.subjectId == 4
        viewHolder
            .setGone(R.id.layout_ques_accuracy, !isShowTime)
            .setGone(R.id.layout_ques_time, !isShowTime)
            .setGone(R.id.line_ques_cnt, !isShowTime)
            .setGone(R.id.line_ques_accuracy, !isShowTime)
            .setText(R.id.tv_ques_cnt, aiPlanWeekInfo.examCnt?.toString() ?: "--")
            .setText(R.id.tv_ques_time_long, aiPlanWeekInfo.timeAvg?.let { "${it}s" } ?: "--")
            .setText(R.id.tv_ques_accuracy, aiPlanWeekInfo.rightRatio?.let { "${it}%" } ?: "--")
    }

    /**
     * 题目科目
     */
    private fun setSubjectName(tvName: TextView, subjectId: Int?) {
        // A null subjectId becomes the string "null" before it is parsed.
        tvName.text = CommonUtils.parseSubjectId(mContext, subjectId.toString())
        // Every branch sets the drawables, including clearing them in else, so a recycled view
        // never keeps the previous subject's icon.
        when (subjectId) {
            1 -> //逻辑
                tvName.setCompoundDrawablesWithIntrinsicBounds(
                    R.drawable.icon_study_plan_preview_logic,
                    0, 0, 0
                )
            2 -> //数学
                tvName.setCompoundDrawablesWithIntrinsicBounds(
                    R.drawable.icon_study_plan_preview_math,
                    0, 0, 0
                )
            4 ->
                tvName.setCompoundDrawablesWithIntrinsicBounds(
                    R.drawable.icon_study_plan_preview_writing,
                    0, 0, 0
                )
            else ->
                tvName.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0)
        }
    }


    private fun createDegreeSpan(
        subject: AistWeekSubject,
        onStrengthen: (SpanUtils) -> Unit,
        onWeakness: (SpanUtils) -> Unit,
        onGood: (SpanUtils) -> Unit,
        onExcellent: (SpanUtils) -> Unit
    ): SpannableStringBuilder {
        val subjectId = subject.subjectId
        // Subject 4 uses a different label prefix and its own score bands below.
        var str = "掌握度："
        if (subjectId == 4) {
            str = "预估分："
        }
        val utils = SpanUtils()
            .append(str).setForegroundColor(Color.parseColor("#FF212838"))
        // A null degree counts as 0, and integer division truncates it. For example, 5950 becomes
        // 59, a weakness band outside subject 4, and any null lands in the lowest band.
        val studyDegree = (subject.studyDegree ?: 0) / 100
        //判断学习程度
        when {
            // Bands outside subject 4: below 40, 40–59, 60–79, then 80 and above.
            subjectId != 4 -> when {
                studyDegree < 40 -> onStrengthen(utils)
                studyDegree in 40..59 -> onWeakness(utils)
                studyDegree in 60..79 -> onGood(utils)
                else -> onExcellent(utils)
            }
            // Bands for subject 4 with knowSpecialFlag 2: up to 14, 15–19, 20–23, then 24 and
            // above. For example, 1800 becomes 18, which is weakness.
            subject.knowSpecialFlag == 2 -> when {
                studyDegree <= 14 -> onStrengthen(utils)
                studyDegree in 15..19 -> onWeakness(utils)
                studyDegree in 20..23 -> onGood(utils)
                else -> onExcellent(utils)
            }
            else -> when {
                // Bands for other subject 4 items: up to 12, 13–17, 18–23, then 24 and above. The
                // same 18 lands on good here.
                studyDegree <= 12 -> onStrengthen(utils)
                studyDegree in 13..17 -> onWeakness(utils)
                studyDegree in 18..23 -> onGood(utils)
                else -> onExcellent(utils)
            }
        }
        return utils.create()
    }

}
