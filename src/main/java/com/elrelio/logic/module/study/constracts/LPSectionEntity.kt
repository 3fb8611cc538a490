/*
 * Section row for the plan list adapter, one per lesson task. It holds the task's id, type, title,
 * completion state and time, plus three mutable display flags the list can change later.
 */
package com.elrelio.logic.module.study.constracts

import com.chad.library.adapter.base.entity.MultiItemEntity
import com.elrelio.service_lib.api.bean.LessonUserTaskResp

/**
 * <p>
 *   计划列表 - section
 * </p>
 */
data class LPSectionEntity(
    val sectionId : Int,
    val sectionTypeName : String,
    val sectionType : Int,
    val sectionName : String,
    val isComplete : Boolean,
    val timeLong: Long,
    var isLast: Boolean = false,
    var studyHere: Boolean = false,
    var isCheck: Boolean = false
) : MultiItemEntity {
    /**
     * Type 2 marks section rows; day headers use 1.
     */
    override fun getItemType() = 2

    companion object {
        fun convert(resp: LessonUserTaskResp, isLast: Boolean = false) : LPSectionEntity {
            // Nullable isFinish, startFlag and selected fall back to false; sectionTitle fills
            // sectionName and startFlag fills studyHere.
            return LPSectionEntity(
                resp.sectionId,
                resp.sectionTypeName,
                resp.sectionType,
                resp.sectionTitle,
                resp.isFinish ?: false,
                resp.timeLong,
                isLast,
                resp.startFlag ?: false,
                resp.selected ?: false
            )
        }
    }
}
