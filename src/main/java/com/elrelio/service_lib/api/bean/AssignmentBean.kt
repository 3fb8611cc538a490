/*
 * Carries one assignment's identity, progress counts, reward counts, route, icon and button text;
 * every field is nullable, so callers must check each one before using it.
 */
package com.elrelio.service_lib.api.bean

data class AssignmentBean(
    var assignmentId: Int?,
    var assignmentIdentify: String?,
    var assignmentName: String?,
    //任务状态：待完成-1、任务已领取完成-2、领取完毕-3
    var assignmentState: Int?,
    var assignmentType: Int?,
    var coinCount: Int?,
    var dsbCount: Int?,
    var icon: String?,
    var quantityComplete: Int?,
    var quantityTotal: Int?,
    var route: String?,
    var userAssignmentId: String?,
    var userid: Int?,
    val buttonDesc: String?
){
    /**
     * These name the assignmentState codes 1, 2 and 3; a null assignmentState matches none of
     * them.
     */
    companion object {
        const val TASK_STATUS_NOT_FINISH = 1
        const val TASK_STATUS_COLLECTED = 2
        const val TASK_STATUS_FINISH = 3
    }
}
