/*
 * Groups a list of SubjectPeriod entries with a total period count, its display name and a tip
 * message.
 */
package com.elrelio.service_lib.api.bean

data class ArchivePrivCourseStat(
        var subjectPeriodList: List<SubjectPeriod>,
        var tipMessage: String,
        var totalPeriod: Int,
        var totalPeriodName: String
)
