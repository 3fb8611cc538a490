/*
 * Binds a study-plan list that mixes four row kinds: a stage description, competency goals with a
 * radar chart, a per-subject progress overview and weekly task rows. The init block maps each
 * view-type constant to a layout. convert dispatches on the holder's view type and casts the item
 * to the bean class for that type. The competency row links its radar chart to a detail panel,
 * which fetchKnowSpecialDetail refills whenever a radar entry is picked. The helpers build styled
 * score and progress text with SpanUtils, and most of them show "--" where a value is missing.
 */
package com.elrelio.logic.module.study.adapter

import android.graphics.Color
import android.text.SpannableStringBuilder
import android.widget.LinearLayout
import android.widget.TextView

import com.chad.library.adapter.base.BaseMultiItemQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.chad.library.adapter.base.entity.MultiItemEntity
import com.elneren.common.ext.color
import com.elneren.common.ext.ifNullOrEmpty
import com.elneren.common.ext.inVisible
import com.elneren.common.util.CommonUtils
import com.elneren.common.util.SpanUtils
import com.elrelio.logic.R
import com.elrelio.logic.module.study.view.AIClassStudyPlanSubjectProgressView
import com.elrelio.logic.sys.widget.AbilityRadarView
import com.elrelio.service_lib.api.bean.StagePowerVo

/**
 * The adapter starts with an empty list, so no row is drawn until data is set on it.
 */
class AIClassStudyPlanSubjectProgressAdapter:BaseMultiItemQuickAdapter<MultiItemEntity,BaseViewHolder>(emptyList()) {
    /**
     * Each item's type must equal one of these values, and the init registrations and convert
     * branches must stay in step with them.
     */
    companion object {
        //AI班学习模块，上课计划（预习模块）常量
        const val ITEM_AI_CLASS_STUDY_PLAN_TEXT_DESCRIPTION = 1   // 推荐规划描述
        const val ITEM_AI_CLASS_STUDY_PLAN_COMPETENCY_GOALS = 2   // 能力目标
        const val ITEM_AI_CLASS_STUDY_PLAN_SUBJECT = 3    //上课计划子项：1 科目总览
        const val ITEM_AI_CLASS_STUDY_WEEK_PLAN_SUBJECT = 4    //上课计划周任务子项：
    }

    /**
     * Each registered layout must contain every view id that the matching convert branch looks up.
     */
    init {
        addItemType(ITEM_AI_CLASS_STUDY_PLAN_TEXT_DESCRIPTION,R.layout.item_ai_class_study_plan_text_description)
        addItemType(ITEM_AI_CLASS_STUDY_PLAN_COMPETENCY_GOALS,R.layout.item_ai_class_study_plan_competency_goals)
        addItemType(ITEM_AI_CLASS_STUDY_PLAN_SUBJECT,R.layout.item_ai_class_study_plan_subject)
        addItemType(ITEM_AI_CLASS_STUDY_WEEK_PLAN_SUBJECT,R.layout.item_ai_class_study_week_plan_subject)
    }

    override fun convert(viewHolder: BaseViewHolder, item: MultiItemEntity?) {
        // A null item returns before any binding, so the recycled row keeps whatever it showed
        // before.
        item?:return
        // Each branch casts the item to one bean class, so an item whose type does not match its
        // class throws ClassCastException.
        when(viewHolder.itemViewType) {
            //推荐规划文字描述
            ITEM_AI_CLASS_STUDY_PLAN_TEXT_DESCRIPTION -> {
                item as AIStageDescriptionBean
                if (item.refreshIcon != null) {
                    viewHolder.setVisible(R.id.iv_refresh, true)
                        .setImageResource(R.id.iv_refresh, item.refreshIcon!!)
                } else {
                    viewHolder.setVisible(R.id.iv_refresh, false)
                }
                // The second argument of setGone is used here as visibility, so isInProgress
                // always shows exactly one of two pairs: the time-arrangement label and text, or
                // the stage-summary label and text.
                viewHolder.setText(R.id.tv_aimStageAi, item.aimStageAi)
                    .setGone(R.id.tv_timeArrange_label, !item.isInProgress)
                    .setGone(R.id.tv_timeArrange, !item.isInProgress)
                    .setText(R.id.tv_timeArrange, "${item.timeArrange}\n${item.spanArrange}")
                    .setGone(R.id.tv_stage_summary_label, item.isInProgress)
                    .setGone(R.id.tv_stage_summary, item.isInProgress)
                    .setText(R.id.tv_stage_summary, item.summaryAi)
                    .setText(R.id.tv_contentAi, item.contentAi)
                // Taps on the refresh icon go to the adapter's child-click listener and are not
                // handled here.
                viewHolder.addOnClickListener(R.id.iv_refresh)
            }

            //能力目标
            ITEM_AI_CLASS_STUDY_PLAN_COMPETENCY_GOALS -> {
                item as AIStageCompetencyGoalsBean
                val knowSpecialDetailView = viewHolder.getView<LinearLayout>(R.id.ll_knowSpecial)
                 val  abilityRadar =viewHolder.getView<AbilityRadarView>(R.id.ability_radar)
                abilityRadar.setData(item.radarList?: arrayListOf())
                // The listener captures this item and this panel view, and it stores
                // powerList[index] in checkedPower. An index past the end of powerList throws, and
                // a null powerList gives null.
                abilityRadar.setOnItemSelectedListener { index, _ ->
                       item.checkedPower=item.powerList?.get(index)
                        fetchKnowSpecialDetail(knowSpecialDetailView,item.checked)
                }
                //知识明细信息
               fetchKnowSpecialDetail(knowSpecialDetailView,item.checked)
                // A null subject score hands null to setText instead of a span, unlike the fields
                // inside a present score, which fall back to "--".
                viewHolder.setText(R.id.tv_score_Estit,item.scoreEstiStage)
                    .setText(R.id.tv_score_Aim,item.scoreAimName)
                    .setText(R.id.tv_logic_cur_estimate_score,item.logicScore?.let { createCurText(it) })
                    .setText(R.id.tv_logic_standard_score,item.logicScore?.let { createStandardText(it) })
                    .setText(R.id.tv_math_cur_estimate_score,item.mathScore?.let { createCurText(it) })
                    .setText(R.id.tv_math_standard_score,item.mathScore?.let { createStandardText(it) })
                    .setText(R.id.tv_write_cur_estimate_score,item.writeScore?.let { createCurText(it) })
                    .setText(R.id.tv_write_standard_score,item.writeScore?.let { createStandardText(it) })
            }

            ITEM_AI_CLASS_STUDY_PLAN_SUBJECT -> {
                item as AIStageSubjectBean
                val subjectNameTv = viewHolder.getView<TextView>(R.id.tv_subject_name)
                // setSubjectName also sets or clears the subject icon, so it must run on every
                // bind.
                setSubjectName(subjectNameTv,item.subjectId)
                viewHolder.setText(R.id.tv_subject_summary, item.summaryAi) //关键评估
                    .setText(R.id.tv_subject_right, item.subjectRight)//备考方向

             val subjectProgressView =  viewHolder.getView<AIClassStudyPlanSubjectProgressView>(R.id.subject_progress_view)
                // Stage status and block data go straight to the custom progress view, which does
                // its own drawing.
                subjectProgressView.bindData(item.stageStatus, item.blockData)

            }
            //周任务
            ITEM_AI_CLASS_STUDY_WEEK_PLAN_SUBJECT->{
                item as AIPlanWeekInfo

                // knowSpecialType 1, 2 and 3 choose the low-, middle- and high-frequency badge.
                // Any other value hides the badge, so a recycled row never keeps an old badge.
                when(item.knowSpecialType){
                    1->{
                        viewHolder.setGone(R.id.tv_title_tab,true)
                            .setImageResource(R.id.tv_title_tab,R.drawable.iv_low_frequency)
                    }
                    2->{
                        viewHolder.setGone(R.id.tv_title_tab,true)
                            .setImageResource(R.id.tv_title_tab,R.drawable.iv_middle_frequency
                            )
                    }
                    3-> {
                        viewHolder.setGone(R.id.tv_title_tab, true)
                            .setImageResource(R.id.tv_title_tab, R.drawable.iv_high_frequency)
                    }

                    else -> {
                        //通过隐藏处理
                        viewHolder.setGone(R.id.tv_title_tab,false)
                    }
                }
                val subjectNameTv = viewHolder.getView<TextView>(R.id.tv_subject_name)
                setSubjectName(subjectNameTv,item.subject)

                // The subject name shows only when showSubject is true, and the summary shows only
                // when it is non-empty. Each degree callback appends the degree name with its
                // level tag, in red, orange, dark or green.
                viewHolder.setGone(R.id.tv_subject_name,item.showSubject)
                    .setText(R.id.tv_know_name,item.knowSpecialName)
                    .setText(R.id.tv_total_time,createWeekSubjectTextSpan(item.showTotal,item.timeLongFinishName,item.timeLongRealName))
                    .setText(R.id.tv_question_num,createWeekSubjectTextSpan(item.showTotal,item.quesCntFinish.toString(),item.quesCntReal.toString()))
                    .setText(R.id.tv_know_degree,  createDegreeSpan(item,
                        onStrengthen = { it.append("${item.studyDegreeName} [需加强]").setForegroundColor(Color.parseColor("#FFE65656")) },
                        onWeakness = { it.append("${item.studyDegreeName} [薄弱]").setForegroundColor(Color.parseColor("#FFFF7043")) },
                        onGood = { it.append("${item.studyDegreeName} [良好]").setForegroundColor(Color.parseColor("#FF212838")) },
                        onExcellent = { it.append("${item.studyDegreeName} [优秀]").setForegroundColor(Color.parseColor("#FF36C33A")) }
                    ))
                    .setGone(R.id.tv_know_summary,!item.summaryAi.isNullOrEmpty())
                    .setText(R.id.tv_know_summary,item.summaryAi)
            }
        }
    }
    /**
     * The display name comes from CommonUtils using the id as a string. Only ids 1, 2 and 4 get an
     * icon. The else branch clears drawables so a reused TextView does not keep another subject's
     * icon.
     */
    private fun setSubjectName(textView: TextView,subjectId:Int){
        textView.text = CommonUtils.parseSubjectId(mContext, subjectId.toString())
        when (subjectId) {
            1 -> textView.setCompoundDrawablesWithIntrinsicBounds(R.drawable.icon_study_plan_preview_logic, 0, 0, 0)
            2 -> textView.setCompoundDrawablesWithIntrinsicBounds(R.drawable.icon_study_plan_preview_math, 0, 0, 0)
            4 -> textView.setCompoundDrawablesWithIntrinsicBounds(R.drawable.icon_study_plan_preview_writing, 0, 0, 0)
            else -> textView.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0)
        }
    }

    /**
     * With showTotal, finish and real are shown as a large bold value followed by a smaller grey
     * "/real", so "30" and "45" read "30/45". Without it, only the bold finish value is shown.
     */
    private fun createWeekSubjectTextSpan(showTotal: Boolean, finish: String?, real: String?) = if (showTotal)
        SpanUtils().append(finish.orEmpty()).setBold()
            .setForegroundColor(mContext.color(R.color.mba_primary_text_color)).setFontSize(18, true)
            .append("/" + real.orEmpty()).setFontSize(13, true).setForegroundColor(Color.parseColor("#FF7D8494"))
            .create()
    else SpanUtils().append(finish.orEmpty()).setBold().setForegroundColor(mContext.color(R.color.mba_primary_text_color))
        .setFontSize(18, true).create()



    /**
     * The prefix reads 预估分 for subject 4 and 掌握度 otherwise. The degree is divided by 100 before
     * being compared with the thresholds, and exactly one callback appends to the builder.
     */
    private fun createDegreeSpan(
        info: AIPlanWeekInfo,
        onStrengthen: (SpanUtils) -> Unit,
        onWeakness: (SpanUtils) -> Unit,
        onGood: (SpanUtils) -> Unit,
        onExcellent: (SpanUtils) -> Unit
    ): SpannableStringBuilder {
        // 初始化SpanUtils，并设置前置文本
        val utils = SpanUtils().append(if (info.subject == 4) "预估分：" else "掌握度：")
            .setForegroundColor(Color.parseColor("#FF212838"))

        // 计算studyDegree的整数部分
        val studyDegreeIntPart = info.studyDegree / 100

        // Subject 4 uses small bands ending at 23. Flag 2 raises the lower bounds, so a degree of
        // 1400 gives 14, which is 薄弱 under flag 1 but 需加强 under flag 2.
        when (info.subject) {
            4 -> { // 特殊处理subject为4的情况
                when (info.knowSpecialFlag) {
                    1 -> when {
                        studyDegreeIntPart <= 12 -> onStrengthen(utils)
                        studyDegreeIntPart in 13..17 -> onWeakness(utils)
                        studyDegreeIntPart in 18..23 -> onGood(utils)
                        else -> onExcellent(utils)
                    }

                    2 -> when {
                        studyDegreeIntPart <= 14 -> onStrengthen(utils)
                        studyDegreeIntPart in 15..19 -> onWeakness(utils)
                        studyDegreeIntPart in 20..23 -> onGood(utils)
                        else -> onExcellent(utils)
                    }

                    else -> when {
                        // Flags other than 1 and 2 fall back to the same bands as flag 1.
                        studyDegreeIntPart <= 12 -> onStrengthen(utils)
                        studyDegreeIntPart in 13..17 -> onWeakness(utils)
                        studyDegreeIntPart in 18..23 -> onGood(utils)
                        else -> onExcellent(utils)
                    }
                }
            }

            else -> { // 处理其他subject的默认情况
                when {
                    // For other subjects the bands are below 40, 40 to 59, 60 to 79, and 80 or
                    // more, so 5500 gives 55 and the 薄弱 tag.
                    studyDegreeIntPart < 40 -> onStrengthen(utils)
                    studyDegreeIntPart in 40..59 -> onWeakness(utils)
                    studyDegreeIntPart in 60..79 -> onGood(utils)
                    else -> onExcellent(utils)
                }
            }
        }

        // 最后构建并返回SpannableStringBuilder
        return utils.create()
    }

    /**
     * Builds "当前 cur/total", with the label small and grey and the current score bold, so scores
     * 150 and 200 give "当前 150/200". The score is nullable, so each value can fall back to "--".
     */
    private fun createCurText(score: SubjectScore?):SpannableStringBuilder{
       return  SpanUtils().append("当前 ").setForegroundColor(mContext.color(R.color.mba_three_text_color)).setFontSize(13,true)
            .append(score?.scoreCurName.ifNullOrEmpty { "--" } ).setBold().setForegroundColor(mContext.color(R.color.mba_primary_text_color)).setFontSize(15,true)
            .append("/"+score?.scoreTotalName.ifNullOrEmpty { "--" }).setForegroundColor(mContext.color(R.color.mba_three_text_color)).setFontSize(15,true)
            .create()
    }

    /**
     * Builds "达标 " followed by the aim score in bold, or "--" if it is missing.
     */
    private fun createStandardText(score:SubjectScore?):SpannableStringBuilder{
        return  SpanUtils().append("达标 ").setForegroundColor(mContext.color(R.color.mba_three_text_color)).setFontSize(13,true)
            .append(score?.scoreAimName.ifNullOrEmpty { "--" }).setBold().setForegroundColor(mContext.color(R.color.mba_primary_text_color)).setFontSize(15,true)
            .create()
    }

    /**
     * Writes "cur/total" straight into the view, with "--" in place of either missing value; a
     * null cur and "12" give "--/12".
     */
    private fun createSpannable(textView: TextView,cur:String?,total:String?){
         val spannable =SpanUtils()
            .append(cur.ifNullOrEmpty { "--" }).setBold().setForegroundColor(mContext.color(R.color.mba_primary_text_color))
            .setFontSize(15,true)
            .append("/"+total.ifNullOrEmpty { "--" })
            .setFontSize(15,true)
             .setForegroundColor(mContext.color(R.color.mba_three_text_color))
             .create()
          textView.text=spannable
    }

    //知识明细信息
    private fun fetchKnowSpecialDetail(itemView: LinearLayout,item : StagePowerVo?){
        //知识点
        itemView.findViewById<TextView>(R.id.tv_knowSpecial_name).text=item?.powerTitle?:""
        //基础段
        if(item?.stageIndex==3){
            itemView.findViewById<LinearLayout>(R.id.ll_power_Third).inVisible(false)
            itemView.findViewById<LinearLayout>(R.id.ll_power_Second).inVisible(false)
            if(item.subjectId==4){
                itemView.findViewById<TextView>(R.id.tv_power_first_label).text="预估分"
            }else{
                itemView.findViewById<TextView>(R.id.tv_power_first_label).text="掌握度"
            }
           createSpannable( itemView.findViewById<TextView>(R.id.tv_power_first_value),item.studyDegreeCurName,item.studyDegreeAimName)

        }else{
            // Subject 4 outside stage 3 fills two metrics, course time and question count, and its
            // check also makes item non-null.
            if(item?.subjectId==4){
                itemView.findViewById<LinearLayout>(R.id.ll_power_Third).inVisible(false)
                itemView.findViewById<LinearLayout>(R.id.ll_power_Second).inVisible(true)
                itemView.findViewById<TextView>(R.id.tv_power_first_label).text="课程时长"
                createSpannable(itemView.findViewById<TextView>(R.id.tv_power_first_value),item.timeLongFinishName,item.timeLongTotalName)
                itemView.findViewById<TextView>(R.id.tv_power_Second_label).text="习题数量"
                createSpannable(itemView.findViewById<TextView>(R.id.tv_power_Second_value),item.quesCntFinish?.toString(),item.quesCntTotal?.toString())
            }else{
                // The remaining case can run with a null item, hence the safe calls; with no item
                // all three metrics read "--/--".
                itemView.findViewById<LinearLayout>(R.id.ll_power_Third).inVisible(true)
                itemView.findViewById<LinearLayout>(R.id.ll_power_Second).inVisible(true)
                itemView.findViewById<TextView>(R.id.tv_power_first_label).text="考点数量"
                createSpannable(itemView.findViewById<TextView>(R.id.tv_power_first_value),item?.knowSpecialCntFinish?.toString(),item?.knowSpecialCntTotal?.toString())
                itemView.findViewById<TextView>(R.id.tv_power_Second_label).text="课程时长"
                createSpannable(itemView.findViewById<TextView>(R.id.tv_power_Second_value),item?.timeLongFinishName,item?.timeLongTotalName)
                itemView.findViewById<TextView>(R.id.tv_power_Third_label).text="习题数量"
                createSpannable(itemView.findViewById<TextView>(R.id.tv_power_Third_value),item?.quesCntFinish?.toString(),item?.quesCntTotal?.toString())

            }
        }
        // The summary is set on every path, so a null item or summary clears the summary left over
        // from an earlier selection.
        itemView.findViewById<TextView>(R.id.tv_knowSpecial_summary).text=item?.summaryAi

    }
}
