/*
 * Immutable value holder whose every field is nullable, so callers must null-check.
 */
package com.elrelio.service_lib.api.bean

data class AllSubjectTodayTaskBean(
    val beginTime: Long?,
    val isCurrentDay: Boolean?,
    val subjectList: List<AllSubject>?,
    val taskStatus: Int?
)
