/*
 * Holds one task entry as fields that are mostly nullable, with `id` and `liveImg` required. The
 * predicate methods classify the entry by comparing `taskdType`, `taskdStatus` and `isFinish`
 * against the companion constants. Each check treats a null field as a non-match. `toTaskStatus`
 * changes `taskdStatus` and `taskdSubTitle` in place, so later predicate calls see the new state.
 */
package com.elrelio.service_lib.api.bean

import com.chad.library.adapter.base.entity.MultiItemEntity
import com.elneren.common.util.getString
import com.elrelio.service_lib.R

data class Taskd(
    val id: Long,
    val beginTime: Long?,
    val chapterId: Int?,
    val courseId: Int?,
    val finishRequired: Boolean?,
    val finishTime: String?,
    val isFinish: Int?,
    val liveStatus: Int?,
    val paperId: Int?,
    val quesAccuracy: Int?,
    val quesHistoryId: Int?,
    val quesIds: String?,
    val quesNum: Int?,
    val routeUrl: String?,
    val sectionId: Int?,
    val sectionName: String?,
    val sectionShowStyle: Int?,
    val sortFlag: Int?,
    val subTask: SSBSubTask?,
    val subjectId: Int?,
    val subjectName: String?,
    val taskdId: Int?,
    var taskdSubTitle: String?,
    var taskdTitle: String?,
    val taskdType: Int?,
    var taskdStatus: Int?,
    val taskdTypeName: String?,
    val taskdUserId: Int?,
    val dxRole: String?,
    val liveImg: String,
    val sectionFeature: SectionFeature?,
    val aimTrainBackColor: String?,
    val aimTrainFontColor: String?,
    val taskdRelaId: Int?
): MultiItemEntity {

    //已完成
    fun finished() = isFinish != null && isFinish == 1
    //未完成
    fun unfinished() = isFinish != null && isFinish == 0

    //不可完成，或非直播任务尚未开始
    fun canNotComplete() = (isFinish != null && isFinish == -1) || (taskdType != TASK_TYPE_LIVE && taskdStatus != null && taskdStatus == TASK_STATUS_NOT_STARTED)

    //直播
    val isLive: Boolean get() = taskdType != null && taskdType == TASK_TYPE_LIVE

    fun isExam() = taskdType != null && taskdType == TASK_TYPE_EXAM

    val isDatum: Boolean get() = taskdType != null && taskdType == TASK_TYPE_DATUM

    //taskdType = 20视为做题
    val isQues: Boolean get() = (taskdType != null && taskdType == TASK_TYPE_QUES) || (taskdType != null && taskdType == TASK_TYPE_PAPER)

    //训练
    val isTraining: Boolean get() = taskdType != null && taskdType == TASK_TYPE_TRAINING

    //录播
    val isVod: Boolean get() = taskdType != null && taskdType == TASK_TYPE_VOD

    //回放
    fun isPlayBack() = taskdType != null && taskdType == TASK_TYPE_PLAYBACK

    /**
     * This is true for playback or VOD tasks whose status is anything but 1, including null or 0,
     * so VOD with status 2 also counts.
     */
    fun notUpdated() = taskdStatus != TASK_STATUS_STARTED && (TASK_TYPE_PLAYBACK == taskdType || TASK_TYPE_VOD == taskdType)

    fun notStartedLive() = isLive && taskdStatus != null && taskdStatus == 0

    /**
     * A playback task counts as ended unless its status is exactly 1, so status 0 or null also
     * gives true.
     */
    fun liveEnd() = (isLive && taskdStatus != null && taskdStatus == 2) || (isPlayBack() && taskdStatus != TASK_STATUS_STARTED)


    /**
     * Code 12 marks the task started and code 13 marks it ended, with any other code ignored. The
     * guard on 13 sets the ended subtitle only once, so repeated events change nothing. Example:
     * status 0 with type 13 becomes status 2 with the live-ended subtitle.
     */
    fun toTaskStatus(type: Int) {
        when(type) {
            12 -> {
                if (taskdStatus != TASK_STATUS_STARTED) {
                    taskdStatus = TASK_STATUS_STARTED
                }
            }
            13 -> {
                if (taskdStatus != TASK_STATUS_END) {
                    taskdStatus = TASK_STATUS_END
                    taskdSubTitle = getString(R.string.com_live_end)
                }
            }
        }
    }

    companion object {

        const val TASK_TYPE_VOD = 1
        const val TASK_TYPE_LIVE = 2
        const val TASK_TYPE_PAPER = 20
        const val TASK_TYPE_QUES = 3
        const val TASK_TYPE_EXAM = 30
        const val TASK_TYPE_TRAINING = 50
        const val TASK_TYPE_PLAYBACK = 4
        const val TASK_TYPE_DATUM = 70

        const val TASK_STATUS_NOT_STARTED = 0

        const val TASK_STATUS_STARTED = 1

        const val TASK_STATUS_END = 2
    }

    /**
     * Every instance reports view type 2, so all tasks share one item layout in a multi-type list.
     */
    override fun getItemType() = 2
}
