/*
 * Models one calendar day's study plan, with optional live-course and efficient-practice task
 * details, either of which may be null.
 */
package com.elrelio.service_lib.api.bean

import com.chad.library.adapter.base.entity.MultiItemEntity

/**
 * 日历对应的学习计划
 */
data class ScheduleTask(
    val date: String,//计划日期
    val dateShow: String,
    val isTask: Boolean,//当前天是否有课程
    val isToday:Boolean,
    /**
     *  直播课程任务信息
     */
    val liveCourseTask: LiveCourseTask?,
    /**
     *  高效提任务信息
     */
    val gxtCourseTask: GxtCourseTask?,

    /**
     *  直播课程任务类型
     */
    val taskType: Int,

    /**
     *  任务信息
     */
    val tipMessage: String,

    val weekDay: String
):MultiItemEntity {
    /**
     * Read from taskType on each access, so a multi-type list adapter picks each row's layout by
     * task type.
     */
    override fun getItemType(): Int
        {
            return taskType
        }

}
