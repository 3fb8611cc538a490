/*
 * Holds one playback record for a course section, with its progress percent, watch time, finish
 * flag and task ids.
 */
package com.elrelio.logic.database_lib

data class AiEduPlayRecordModel (
    var sectionId: String="0",
    var chapterId: Int=0,
    var courseId: Int=0,
    var createTime: String="",
    var playPercent: Int=0,
    var isFinish: Boolean=false,
    var watchTime: Int=0,
    var sectionTimeLong: Int=0,
    var status: Int=0,
    var taskId: String = "",
    var gateTaskId: String = "",

) {
    /**
     * Codes for status, though the default status of 0 matches none of them.
     */
    companion object {
         const val STATUS_ONLINE = 1//在线
         const val STATUS_LOCAL = 2//本地
         const val STATUS_LIVE = 3//直播
    }
}
