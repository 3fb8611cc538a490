/*
 * Holds one school's target record, all non-null: identity and logo, category and type codes with
 * their names, score and enrollment figures, tuition, an integer match rate, route strings and
 * section titles.
 */
package com.elrelio.service_lib.api.bean

/**
 * Score, percentage, enrollment and tuition values are Strings, so they must be parsed before any
 * arithmetic.
 */
data class SchoolAimVo5510(
    val schoolId: Int,
    val scoreShow: Boolean,
    val enrollShow: Boolean,
    val englishScore: String,
    val enrollPercent: String,
    val enrollYear: String,
    val enrollment: String,
    val imgNoSchool: String,
    val masterClassify: Int,
    val masterClassifyName: String,
    val masterType: Int,
    val masterTypeName: String,
    val matchingRate: Int,
    val schoolLogo: String,
    val schoolName: String,
    val studyAddress: String,
    val synthesisScore: String,
    val toenrollMinScore: String,
    val totalScore: String,
    val totalTuition: String,
    val userid: Int,
    val choiceRouter: String,
    val choiceRouterAssess: String,
    val schoolDetailRouter: String,
    val enrollTitle: String,
    val matriculateTitle: String,
    val scoreTitle: String
)
