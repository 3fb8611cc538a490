/*
 * Binds one stage of a study plan preview into a list row. A row has three subject sections:
 * logic, math and writing. `convert` first sets the stage-wide texts. It then shows or hides each
 * subject section depending on whether that subject's data is present. Finally it fills each
 * section's three label and value pairs, with a different label set for stage index 3 than for
 * every other stage. Missing numbers are shown as "--" through `format`, and missing names as
 * empty text.
 */
package com.elrelio.logic.module.ai.adapter

import com.chad.library.adapter.base.BaseMultiItemQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.elrelio.logic.R
import com.elrelio.service_lib.api.bean.AIStagePlanDetail
import com.elrelio.service_lib.api.bean.AIStagePlansSubject

/**
 * The list starts with no data (`null`), so rows appear only after data is set on the adapter
 * later; every row is either item type 1 or 2.
 */
class StudyPlanPreviewAdapter : BaseMultiItemQuickAdapter<AIStagePlanDetail, BaseViewHolder>(null){




    /**
     * Item type 1 uses the "first" stage layout and type 2 the normal one; both layouts must
     * contain every view id that `convert` touches.
     */
    init {
        addItemType(1, R.layout.item_first_study_plan_preview)
        addItemType(2, R.layout.item_normal_study_plan_preview)
    }

    override fun convert(viewHolder: BaseViewHolder, item: AIStagePlanDetail?) {
        // Rows are recycled, so every visibility and text below is set on each bind rather than
        // only when it changes; a row that once showed a subject must hide it again when the next
        // item lacks that subject.
        if(item == null) return;
        viewHolder.setText(R.id.tv_stage_name, item.stageName)
            .setText(R.id.tv_aimStageAi, item.aimStageAi)
            .setText(R.id.tv_timeArrange, item.timeArrange)
            .setText(R.id.tv_contentAi, item.contentAi)

        val logicInfo: AIStagePlansSubject? = item.getLogic()
        val mathInfo: AIStagePlansSubject? = item.getMath()
        val writeInfo: AIStagePlansSubject? = item.getWrite()

        // setGone(id, visible): a subject's views are shown only when it has data
        viewHolder.setGone(R.id.tv_logic_title, logicInfo!=null)
            .setGone(R.id.ll_logic_data, logicInfo!=null)
            .setGone(R.id.tv_logic_tips, logicInfo!=null)

            .setGone(R.id.tv_math_title, mathInfo!=null)
            .setGone(R.id.ll_math_data, mathInfo!=null)
            .setGone(R.id.tv_math_tips, mathInfo!=null)

            .setGone(R.id.tv_write_title, writeInfo!=null)
            .setGone(R.id.ll_write_data, writeInfo!=null)
            .setGone(R.id.tv_write_tips, writeInfo!=null)

        // Stage 3 shows course duration, exercise count and target score for all three subjects,
        // and it makes the writing section's third row visible again in case a recycled row had
        // hidden it.
        if(item.stageIndex == 3){
            viewHolder
                .setText(R.id.tv_logic_first_label, "课程时长")
                .setText(R.id.tv_logic_Second_label, "习题数量")
                .setText(R.id.tv_logic_Third_label, "达标分数")
                .setText(R.id.tv_logic_first_value, logicInfo?.courseTimeLongTotalName?:"")
                .setText(R.id.tv_logic_Second_value, logicInfo?.quesCntTotal.format())
                .setText(R.id.tv_logic_Third_value, logicInfo?.scoreReachName?:"")
                .setText(R.id.tv_logic_summary, logicInfo?.summaryAi)

                .setText(R.id.tv_math_first_label, "课程时长")
                .setText(R.id.tv_math_Second_label, "习题数量")
                .setText(R.id.tv_math_Third_label, "达标分数")
                .setText(R.id.tv_math_first_value, mathInfo?.courseTimeLongTotalName?:"")
                .setText(R.id.tv_math_Second_value, mathInfo?.quesCntTotal.format())
                .setText(R.id.tv_math_Third_value, mathInfo?.scoreReachName?:"")
                .setText(R.id.tv_math_summary, mathInfo?.summaryAi)

                .setVisible(R.id.ll_write_Third, true)
                .setText(R.id.tv_write_first_label, "课程时长")
                .setText(R.id.tv_write_Second_label, "习题数量")
                .setText(R.id.tv_write_Third_label, "达标分数")
                .setText(R.id.tv_write_first_value, writeInfo?.courseTimeLongTotalName?:"")
                .setText(R.id.tv_write_Second_value, writeInfo?.quesCntTotal.format())
                .setText(R.id.tv_write_Third_value, writeInfo?.scoreReachName?:"")
                .setText(R.id.tv_write_summary, writeInfo?.summaryAi)

        }else{
            // Other stages show knowledge-point count, course duration and exercise count for
            // logic and math. Writing only shows course duration and exercise count, with its
            // third row hidden. That hidden row keeps whatever text a previous stage-3 bind left
            // in it.
            viewHolder
                .setText(R.id.tv_logic_first_label, "考点数量")
                .setText(R.id.tv_logic_Second_label, "课程时长")
                .setText(R.id.tv_logic_Third_label, "习题数量")
                .setText(R.id.tv_logic_first_value, logicInfo?.knowSpecialCntTotal.format())
                .setText(R.id.tv_logic_Second_value, logicInfo?.courseTimeLongTotalName?:"")
                .setText(R.id.tv_logic_Third_value, logicInfo?.quesCntTotal.format())
                .setText(R.id.tv_logic_summary, logicInfo?.summaryAi)

                .setText(R.id.tv_math_first_label, "考点数量")
                .setText(R.id.tv_math_Second_label, "课程时长")
                .setText(R.id.tv_math_Third_label, "习题数量")
                .setText(R.id.tv_math_first_value, mathInfo?.knowSpecialCntTotal.format())
                .setText(R.id.tv_math_Second_value, mathInfo?.courseTimeLongTotalName?:"")
                .setText(R.id.tv_math_Third_value, mathInfo?.quesCntTotal.format())
                .setText(R.id.tv_math_summary, mathInfo?.summaryAi)

                .setVisible(R.id.ll_write_Third, false)
                .setText(R.id.tv_write_first_label, "课程时长")
                .setText(R.id.tv_write_Second_label, "习题数量")
                .setText(R.id.tv_write_first_value, writeInfo?.courseTimeLongTotalName?:"")
                .setText(R.id.tv_write_Second_value, writeInfo?.quesCntTotal.format())
                .setText(R.id.tv_write_summary, writeInfo?.summaryAi)
        }
    }

    /**
     * Turns a nullable count into display text: null gives "--", 0 gives "0", 12 gives "12"; a
     * subject that is null makes `?.` yield null, so its counts read "--".
     */
    private fun Int?.format(): String {
        return if(this == null){
            "--"
        }else{
            "$this"
        }
    }




}
