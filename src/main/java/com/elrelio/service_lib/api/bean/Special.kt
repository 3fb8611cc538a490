package com.elrelio.service_lib.api.bean

/**
 * 专项
 */
data class Special(
        val beginTime: Long?,
        val createTime: String?,
        val creater: String?,
        val id: Int?,
        val knowSpecialId: Long?,
        val knowSpecialName: String?,
        val natureWeekNum: Int?,
        val remark: String?,
        val studyDegreeName: String?,
        val studyDegreeChange: Int?,
        val studyDegreeChangeName: String?,
        val studyDegreeLastName: String?,
        val studyDegreeSuggest: Int?,
        val studyDegreeSuggestName: String?,
        val subjectId: Int?,
        val summarySpecial: String?,
        val updateTime: String?,
        val updater: String?,
        val userid: Int?,
        val version: Int?,
        val weekStart: String?,
        val feebleFlag: Boolean?
)
