/*
 * Shows a study plan as one flat list mixing day header rows (type 1) and lesson-section rows
 * (type 2). The layout for each row comes from the item type registered in init. convert casts
 * each item to the entity class matching the holder's view type and fills the row. The last
 * section of a day ends the day's card, so it gets rounded bottom corners and swaps the section
 * connector for the day line.
 */
package com.elrelio.logic.module.study.adapter

import android.graphics.Color
import com.chad.library.adapter.base.BaseMultiItemQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.chad.library.adapter.base.entity.MultiItemEntity
import com.elneren.common.ext.color
import com.elrelio.logic.R
import com.elrelio.logic.module.study.constracts.LPDayEntity
import com.elrelio.logic.module.study.constracts.LPSectionEntity
import com.elrelio.logic.sys.widget.SectionTypeTextView

/**
 * 学习规划适配器
 */
class LessonPlanAdapter : BaseMultiItemQuickAdapter<MultiItemEntity, BaseViewHolder>(null) {
    init {
        //1: 天, 2: 节
        addItemType(1, R.layout.item_lesson_plan_day)
        addItemType(2, R.layout.item_lesson_plan_section)
    }

    override fun convert(viewHolder: BaseViewHolder, item: MultiItemEntity?) {
        item?:return
        // Dispatch is on the holder's view type, so the cast below assumes itemType 1 always comes
        // with an LPDayEntity and 2 with an LPSectionEntity; any other pairing throws
        // ClassCastException.
        when(viewHolder.itemViewType){
            1 ->{
                val day = item as LPDayEntity
                viewHolder.setText(R.id.tv_plan_day,day.title)
            }
            2 ->{
                val sectionItem = item as LPSectionEntity
                val sectionTypeTextView = viewHolder.getView<SectionTypeTextView>(R.id.tv_section_type)
                sectionTypeTextView.setText(sectionItem.sectionTypeName,sectionItem.sectionType,sectionItem.isComplete)

                viewHolder.setText(R.id.tv_section_name,sectionItem.sectionName)
                // With this library's setGone, true means visible. So the section connector shows
                // on every section except the last, and line_day shows only on the last.
                viewHolder.setGone(R.id.line_section,!sectionItem.isLast)
                viewHolder.setGone(R.id.tv_study_here,sectionItem.studyHere)
                viewHolder.setGone(R.id.line_day,sectionItem.isLast)

                viewHolder.setTextColor(R.id.tv_section_name,mContext.color(if (sectionItem.isComplete) R.color.mba_prompt_text_color else R.color.mba_primary_text_color))

                // The two conditions are complementary, so every bind sets a background and a
                // recycled holder never keeps a previous row's rounded shape.
                if(sectionItem.isLast){
                    viewHolder.setBackgroundRes(R.id.layout_section, R.drawable.shape_bottom_round_10_color_white)
                }
                if (!sectionItem.isLast){
                    viewHolder.setBackgroundColor(R.id.layout_section,Color.WHITE)
                }
            }
        }
    }


}
