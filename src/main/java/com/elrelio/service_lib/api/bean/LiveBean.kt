/*
 * Holds one live-session task record in which every field is nullable, so an instance can be built
 * even when any value is absent. finishTime and subTask are typed Any? and have no fixed shape.
 */
package com.elrelio.service_lib.api.bean

/**
 * As a data class, equals and hashCode compare all twenty fields, so two records that differ only
 * in taskdUserId are unequal.
 */
data class LiveBean(
    val beginTime: Long?,
    val chapterId: Int?,
    val courseId: Int?,
    val finishRequired: Boolean?,
    val finishTime: Any?,
    val isFinish: Int?,
    val liveStatus: Int?,
    val routeUrl: String?,
    val sectionId: Int?,
    val sectionShowStyle: Int?,
    val sortFlag: Int?,
    val startTimeName: String?,
    val subTask: Any?,
    val subjectId: Int?,
    val taskdId: Int?,
    val taskdSubTitle: String?,
    val taskdTitle: String?,
    val taskdType: Int?,
    val taskdTypeName: String?,
    val taskdUserId: Int?,
)
