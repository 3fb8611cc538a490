/*
 * Holds one course-section task entry with optional question and timing details; as an
 * InsistTaskSuper it reports itemType 0 and carries a mutable fold state.
 */
package com.elrelio.service_lib.api.bean

data class TaskCourse(
    val chapterId: Int,
    val courseId: Int,
    val debugMsg: String,
    /**
     * 是否完成任务
     */
    val isFinishTask: Boolean,
    val sectionId: Int,
    val sectionName: String,
    val timeLong: Int,
    val tipMessage: String,
    val routeUrl: String,
    var paperId: Int? = null,
    var quesAccuracy: Int? = null,
    var quesIds: String? = null,
    var quesIsFinish: Boolean? = null,
    var quesNum: Int? = null,
    var showStyle: Int? = null,
    val liveTimeName: String? = null,
    val timeLongNewName: String? = null,
    var timeLongName: String? = null,
    var startTimeName: String? = null,
    override var fold: FoldState?
) : InsistTaskSuper {
    /**
     * Fixed at 0, which separates this entry from TaskExam (1) and TaskFile (3) for code that
     * reads itemType.
     */
    override fun getItemType(): Int
        = 0
}
