package com.elrelio.service_lib.api.bean

/**
 * 小节的随堂测验结果
 */
data class SectionExamResultEvent(
    val sectionId: String,
    val accuracy: String,
    val correctCnt: Int,
    val totalQuesCount: Int
)
