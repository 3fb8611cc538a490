/*
 * Describes one child task row under a LessonPlanEntity, with its view type taken from taskType;
 * the first/last flags are mutable so they can be set after the list is built.
 */
package com.elrelio.logic.module.study

import com.chad.library.adapter.base.entity.MultiItemEntity
import com.elrelio.service_lib.api.bean.Section

/**
 * 课程表详情任务项
 */
data class LessonPlanTaskEntity(
        val taskType: Int, // 计划类型，课程、书籍、专栏、自定义
        val section: Section,
        val isFinishDayPlan: Boolean, // 父布局中是否一日内任务已经完成
        var isLastTask: Boolean = false, // 改变播放器事件
        var isFirstTask: Boolean = false, // 改变播放器事件
) : MultiItemEntity {
    override fun getItemType(): Int {
        return taskType
    }
}
