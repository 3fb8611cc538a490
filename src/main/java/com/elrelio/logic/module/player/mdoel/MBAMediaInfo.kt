/*
 * Holds what one course section needs for playback: the main video, an optional camera video,
 * subtitle and vvt paths, and optional opening and ending ads.
 */
package com.elrelio.logic.module.player.mdoel

import com.elrelio.service_lib.api.bean.AdVideoInfoVo

/**
 * Being a data class, two instances are equal only when every field matches, including both ad
 * objects.
 */
data class MBAMediaInfo(
    val courseId: String,
    val sectionId: String,
    //主播放文件id
    val fileId: String,
    //相机拍摄的视频
    val cameraFileId: String?,
    //主url
    val url: String,
    //相机url
    val cameraUrl: String?,
    val playablePercent: Int,
    val quality: Int,
    val vvtUrl: String?,
    val vvtPath: String?,
    //字幕路径
    val srtPath: String?,
    //片头广告
    val openingVideo: AdVideoInfoVo?,
    //片尾广告
    val endingVideo: AdVideoInfoVo?
)
