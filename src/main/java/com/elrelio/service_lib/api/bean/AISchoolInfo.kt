/*
 * Holds one school entry as a data class; only the ids, level fields, project type and two flags
 * are non-nullable with no defaults, so every caller must supply them.
 */
package com.elrelio.service_lib.api.bean

data class AISchoolInfo(
    val id: Int,
    val schoolId: Int,
    val schoolName: String?,
    val studyAddress: String?,
    val tuition: String?,
    val logo: String?,
    val majorType: String?,
    val historyId: Int,
    val gradeLineYear: String?,
    val gradeLine: String?,
    val enrollmentYear: String?,
    val enrollment: String?,
    val enrollRateYear: String?,
    val enrollRate: String?,
    val enrollMajor: String?,
    val natureList: List<String>?,
    val schoolLevelName: String,
    val schoolLevel: Int,
    val projectType: String,
    val editFlag: Boolean,
    val userTargetSchoolFlag: Boolean,
    val pagePath: String?
)
