/*
 * Header row for a plan group in an expandable multi-item list: it always reports view type 0 and
 * level 0, and maps its type code to a string resource for the title.
 */
package com.elrelio.logic.module.study

import com.chad.library.adapter.base.entity.AbstractExpandableItem
import com.chad.library.adapter.base.entity.MultiItemEntity
import com.elrelio.logic.R

data class PlanTitleEntity(val type: Int, val isTop: Boolean = false) :
    AbstractExpandableItem<Any>(), MultiItemEntity {

    override fun getItemType(): Int {
        return 0
    }

    override fun getLevel(): Int {
        return 0
    }

    /**
     * Maps codes 1 to 5 to their titles; any other code, such as 0, falls back to com_empty.
     */
    fun planTitleRes(): Int {
        return when (type) {
            TYPE_STUDY_PLAN -> R.string.com_study_plan
            TYPE_RECOMMEND_PLAN -> R.string.com_recommend_plan
            TYPE_EXAM_PLAN -> R.string.com_exam
            TYPE_LIVE_PLAN -> R.string.com_live_1
            TYPE_COURSE_PLAN -> R.string.com_lesson_plan
            else -> R.string.com_empty
        }
    }

    companion object {
        // 1-学习计划
        const val TYPE_STUDY_PLAN = 1
        // 2-推荐计划
        const val TYPE_RECOMMEND_PLAN = 2
        // 3-模考计划
        const val TYPE_EXAM_PLAN = 3
        // 4-直播计划
        const val TYPE_LIVE_PLAN = 4
        // 5-课程计划
        const val TYPE_COURSE_PLAN = 5
    }
}
