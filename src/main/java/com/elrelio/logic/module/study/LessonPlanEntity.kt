/*
 * Models one plan row as a top-level expandable item for the BRVAH adapter: its view type comes
 * from planType, and getSubItems hands back childList itself, so edits to that list change what
 * expands.
 */
package com.elrelio.logic.module.study

import com.chad.library.adapter.base.entity.AbstractExpandableItem
import com.chad.library.adapter.base.entity.MultiItemEntity

/**
 * 新版任务规划，课程表数据
 */
data class LessonPlanEntity(
        val planId: String, // 计划id
        val planType: Int, // 计划item类型
        val courseName: String, // 课程名字
        val courseTime: String, // 课程时间
        val missionColor: String, // 当日任务规划上标示用
        val isFinishDay: Int,  // 一日任务是否完成 0 未完成 1 已完成
        val wechatUrl: String,  // 本课程微信绑定的二维码链接

        val childList: MutableList<LessonPlanTaskEntity> // 当日任务规划列表下的子集 (课程习题，专栏内容，书籍内容，自定义任务等)
) : MultiItemEntity, AbstractExpandableItem<LessonPlanTaskEntity>() {

    /**
     * Level 0 marks this as the outermost row of the expandable hierarchy.
     */
    override fun getLevel() = 0

    override fun getItemType(): Int = planType

    override fun getSubItems(): MutableList<LessonPlanTaskEntity> {
        return childList
    }

    /**
     * There is no bounds check, so a position outside childList throws IndexOutOfBoundsException.
     */
    override fun getSubItem(position: Int): LessonPlanTaskEntity {
        return childList[position]
    }

    fun hasSub(): Boolean = childList.isNotEmpty()

    /**
     * Any isFinishDay value other than 1 counts as not complete.
     */
    fun isComplete(): Boolean = isFinishDay == 1
}
