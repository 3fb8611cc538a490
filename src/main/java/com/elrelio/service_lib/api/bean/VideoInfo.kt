/*
 * Describes a video: file id, duration, sizes at three qualities, and optional opening and ending
 * AdVideoInfoVo clips.
 */
package com.elrelio.service_lib.api.bean

/**
 * Only the two clips, coverUrl and trySeeTimeLongName may be null.
 */
data class VideoInfo(
    val fileId: String,
    val tipMessage: String,
    val timeLong: Int,
    val lastRecord: Int,
    val timeLongName: String,
    val sizeHigh: Long,
    val sizeStandard: Long,
    val sizeSuper: Long,
    val openingVideo: AdVideoInfoVo?,
    val endingVideo: AdVideoInfoVo?,
    val coverUrl: String?,
    val trySeeTimeLongName: String?
)
