/*
 * Carries one course section's fields: ids, live and start times with ready-made display text,
 * duration, url and question practice stats.
 */
package com.elrelio.service_lib.api.bean

/**
 * Besides isLast, which is mutable and defaults to false, only liveTimeName and quesNum are
 * non-null.
 */
data class Course(
    val beginTime: Long?,
    val chapterId: Int?,
    val courseId: Int?,
    val isFinishTask: Boolean?,
    val liveFlag: Boolean?,
    val sectionId: Int?,
    val sectionName: String?,
    val sortFlag: Int?,
    val startTime: Any?,
    val timeLong: Int?, //课程时长
    val timeLongName: String?, //课程时长拼接文字
    val timeLongNewName: String?, //课程时长拼接文字
    val startTimeName: String?, //课程的开始直播时间拼接文字
    val liveTimeName: String, //课程的直播时间处理后的时间段拼接文字
    val url: String?,
    var isLast: Boolean = false,
    val quesIds: String?,
    val paperId: Int?,
    val quesAccuracy: Int?,
    val quesNum: Int,
    val quesIsFinish: Boolean?,
    val showStyle: Int?,
    val liveStatus:Int?
) {

}
