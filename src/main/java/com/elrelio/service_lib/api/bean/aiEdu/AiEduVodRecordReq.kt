package com.elrelio.service_lib.api.bean.aiEdu

/**
 * 视频记录请求
 */
data class AiEduVodRecordReq(
    val chapterId: Int,
    val courseId: Int,
    val gateTaskId: Int,
    val isFinish: Boolean,
    val playPercent: Int,
    val sectionId: Int,
    val status: Int,
    val taskId: String,
    val timeLong: Int,
    val uploadTime: String
)
