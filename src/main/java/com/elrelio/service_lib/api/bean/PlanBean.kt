/*
 * Holds one day's plan with its task list, task counts and flags, and derives its completion state
 * from the nullable isFinishDay and its primary-mission kind from the integer missionPrimaryFlag.
 */
package com.elrelio.service_lib.api.bean

/**
 * 任务列表数据
 */
data class PlanBean(
    val id: Int,
    val taskList: List<MustTask>,
    val dxRole: String,
    val dxName: String,
    val isAttendance: Boolean?,
    val dxReportFlag: Boolean,
    val isFinishDay: Int?,
    val mustTaskdNum: Int,
    //完成当日“必做任务数”
    val finishTaskdNum: Int,
    //选做数量
    var optionTaskdNum: Int = 0,
    val taskDay: String?,
    val taskdId: Int?,
    val taskdTitle: String?,
    val taskdUserId: Int?,
    val userid: Int?,
    val missionColor: String,
    val taskdContent: String,
    val dayIndex: Int,
    val dayIndexName: String,
    val weekScheduleFlag:Boolean?,
    val dailyTaskdChapter: CourseIndex?,
    //1、2、3 分别对应 isGxtPrimary、isBfjPrimary、isPscPrimary
    val missionPrimaryFlag:Int,
    val wechatUrl: String?,
    val wechatCrmKey: String?,
) {
    /**
     * Returns true only when isFinishDay is exactly 1, so null, 0 or any other value reads as not
     * complete.
     */
    val isComplete: Boolean get() {
        return isFinishDay != null && isFinishDay == 1
    }
    /**
     * These three checks are mutually exclusive, and a flag of 0 or above 3 makes all of them
     * false.
     */
    val isGxtPrimary: Boolean get() {
        return missionPrimaryFlag == 1
    }
    val isBfjPrimary: Boolean get() {
        return missionPrimaryFlag == 2
    }
    val isPscPrimary: Boolean get() {
        return missionPrimaryFlag == 3
    }
}
