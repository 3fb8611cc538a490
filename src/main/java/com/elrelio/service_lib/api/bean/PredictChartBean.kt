/*
 * Holds one school-prediction record, with every field nullable so any absent value is simply
 * null. English, guanzong and total scores are nested Score objects, while createTime and
 * updateTime are typed Any? and take any value shape.
 */
package com.elrelio.service_lib.api.bean

/**
 * As a data class, equals and copy cover all 31 fields, so records differing only in updateTime
 * compare unequal.
 */
data class PredictChartBean(
    val beginTime: Long?,
    val countryName: String?,
    val createTime: Any?,
    val creater: String?,
    val english: Score?,
    val guanzong: Score?,
    val totalScore: Score?,
    val id: Int?,
    val myScoreName: String?,
    val remark: String?,
    val schoolName: String?,
    val updateTime: Any?,
    val updater: String?,
    val version: Int?,
    val lastDate: String?,
    val uniLogo: String?,

    val masterTypeName: String?,
    val enrollMajor: String?,
    val projectTypeName: String?,
    val scoreYear: String?,
    val nature: String?,
    val tuition: String?,
    val studyAddress: String?,
    val enrollRate: String?,
    val enrollRateYear: String?,
    val enrollment: String?,
    val enrollmentYear: String?,
    val gradeLine: String?,
    val gradeLineYear: String?,
    val routerPath: String?,
    val choiceSchoolRouterPath: String?,
)
