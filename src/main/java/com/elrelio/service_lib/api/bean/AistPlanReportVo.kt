/*
 * Read-only data holder for a plan report, with aim, suggestion and summary texts and a list of
 * per-subject study results; every property is nullable.
 */
package com.elrelio.service_lib.api.bean

data class AistPlanReportVo(
    val aimContent: String?,
    val id: Int?,
    val remark: String?,
    val subjectList: List<AistSubjectVo>?,
    val suggestContent: String?,
    val summaryContent: String?,
    val summaryFlag: Int?,
    val summaryTime: String?,
    val routerUrlStudyCondition: String?//学习情况路由
)
