/*
 * Immutable holder for one plan card, pairing tutor details with plan-level flags and day and
 * subtask progress counts; as a data class, equality and copy cover every field.
 */
package com.elrelio.service_lib.api.bean

/**
 * Only unfinishDateFirstName and missionPrimaryFlag may be null.
 */
data class PlanCardBean(
    //答疑老师简介
    val dxIntro: String,
    //答疑老师姓名
    val dxName: String,
    //答疑老师身份
    val dxRole: String,
    val id: Int,

    //方案级控制的选项
    //是否可编辑
    val editable: Boolean,
    //是否已过期
    val expireFlag: Boolean,
    //是否可进入
    val joinable: Boolean,
    val missionColor: String,
    //任务总天数
    val taskDayNumAll: Int,
    //课表任务完成天数
    val taskDayNumFinish: Int,
    //课表子任务总数
    val taskNumAll: Int,
    //课表子任务高优数
    val taskNumAllOption: Int,
    //课表子任务完成数
    val taskNumFinish: Int,
    val finishTimeSpanName: String,
    //默认点击标识
    val sortFlag: Int,
    //最早课节类型
    val unfinishDateFirstName: String?,
    //是否在高效提分阶段
    val gxtFlag: Boolean,
    //是否是有学习方案的
    val schemeFlag: Boolean,
    //是否是主任务的
    val missionPrimaryFlag: Int?
)
