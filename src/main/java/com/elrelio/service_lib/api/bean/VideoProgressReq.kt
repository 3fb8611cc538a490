package com.elrelio.service_lib.api.bean

/**
 *  description :提交视频进度
 *  taskId 上报进度的唯一识别码
 */
data class VideoProgressReq(
    val chapterId: Int,
    val courseId: Int,
    val sectionId: Int,
    val isFinish: Boolean,
    val playPercent: Int,
    val status: Int,
    val timeLong: Int,
    val uploadTime: String,
    var taskId: String
)
