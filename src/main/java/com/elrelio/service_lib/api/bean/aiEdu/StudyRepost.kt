/*
 * Plain data record for one study report's course time, counts and id.
 */
package com.elrelio.service_lib.api.bean.aiEdu

data class StudyRepost(
    val courseTime: Long,
    val courseTimeShow: String,
    val courseTimeUnit: String,
    val enterNum: Int,
    val gateNum: Int,
    val id: Long,
    val quesCnt: Int
)
