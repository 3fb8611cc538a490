/*
 * Holds one plan task entry as plain data and marks it as a multi-item entry for a list adapter
 * from the BaseRecyclerViewAdapterHelper library, which reads getItemType to pick a layout.
 */
package com.elrelio.service_lib.api.bean

import com.chad.library.adapter.base.entity.MultiItemEntity

/**
 * Only id is non-null, so callers must null-check every other field; equality and hashCode compare
 * all fields, sectionFeature included.
 */
data class AIClassPlanTaskd(
    val aidxFlag: Int?,
    val aimTrainBackColor: String?,
    val aimTrainFlag: Boolean?,
    val aimTrainFontColor: String?,
    val beginTime: Long?,
    val chapterId: Int?,
    val courseId: Int?,
    val dayIndex: Int?,
    val dxRole: String?,
    val finishPercent: Boolean?,
    val finishRequired: Boolean?,
    val hasBuy: Boolean?,
    val id: String,
    val isFinish: Int?,
    val knowSpecialId: Int?,
    val notdoMsg: String?,
    val privCourseId: Int?,
    val quesIds: String?,
    val routeUrl: String?,
    val sectionFeature: Any?,
    val sectionId: Int?,
    val sectionName: String?,
    val sectionPaperId: Int?,
    val sectionType: Int?,
    val sortFlag: Int?,
    val stcFlag: Boolean?,
    val storeType: Int?,
    val subTask: AIClassHomeWork?,
    val subjectId: Int?,
    val subjectName: String?,
    val taskDay: String?,
    val taskdId: Int?,
    val taskdRelaId: Int?,
    val taskdRelaTitle: String?,
    val taskdStatus: Int?,
    val taskdSubTitle: String?,
    val taskdTitle: String?,
    val taskdType: Int?,
    val taskdTypeName: String?,
    val taskdUserId: Int?,
    val taskRelaType: Int?
) : MultiItemEntity {
    /**
     * Always returns 2, whatever the field values, so the adapter needs a layout registered for
     * type 2.
     */
    override fun getItemType(): Int {
        return 2
    }
}
