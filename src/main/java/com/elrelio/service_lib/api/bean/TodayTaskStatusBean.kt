/*
 * Holds one day's task status, and every field may be null. The three checks read only
 * isFinishDay, where 1 means finished, 0 unfinished and -1 unable to complete.
 */
package com.elrelio.service_lib.api.bean

data class TodayTaskStatusBean(
    val beginTime: Long?,
    val dxRole: String?,
    val isFinishDay: Int?,
    val sectionNumLive: Int?,
    val sectionNumQues: Int?,
    val sectionNumRecord: Int?,
    val sectionTimeLong: Int?,
    val sectionTimeLongName: String?,
    val startTimeName: String?,
    val startTimeNameList: List<String?>?,
    val taskDay: String?,
    val taskdContent: String?,
    val taskdId: Int?,
    val taskdStatus: Int?,
    val taskdTitle: String?,
    val taskdUserId: Int?,
    val userid: Int?,
    val liveTaskList: List<LiveBean>?
) {
    //是否已完成
    fun finished(): Boolean {
        return isFinishDay == 1
    }

    //是否未完成
    fun unfinished(): Boolean {
        return isFinishDay == 0
    }

    //是否无法完成
    fun canNotComplete(): Boolean {
        // Any other value, null included, makes all three checks return false; for example, 2
        // matches none of them.
        return isFinishDay  == -1
    }
}
