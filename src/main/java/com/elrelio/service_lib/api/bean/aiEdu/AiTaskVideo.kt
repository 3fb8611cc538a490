/*
 * Holds one course section's video: fixed ids and length, plus a nullable play record.
 */
package com.elrelio.service_lib.api.bean.aiEdu

/**
 * playProgress defaults to 0 when it is not supplied.
 */
data class AiTaskVideo(
    val chapterId: String,//	chapterId string 章节id
    val courseId: String,//	courseId string 课程id
    val fileId: String,//	fileId string 视频文件id
    val sectionId: String,//	sectionId string 课程节id
    val timeLong: Int,//	timeLong number 时间长度
    val timeLongName: String,//	timeLongName string 时间长度 固定格式 00:03:00
    var videoRecord: AiTaskVideoRecord?,
    var playProgress: Int = 0
)
