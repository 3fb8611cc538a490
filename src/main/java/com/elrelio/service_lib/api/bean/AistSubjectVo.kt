package com.elrelio.service_lib.api.bean

/**
 * 学习情况
 */
data class AistSubjectVo(
    val errorCnt: Int?,
    val examCnt: Int?,
    val id: Int?,
    val isDel: Int?,
    val remark: String?,
    val rightCnt: Int?,
    val rightRatio: Int?,
    val scoreAim: Int?,
    val scoreAimName: String?,
    val scorePredict: Int?,
    val scorePredictName: String?,
    val subjectId: Int?,
    val timeAvg: Int?
)
