/*
 * Mutable playback state for one video section; only sectionId is fixed after construction.
 */
package com.elrelio.service_lib.api.bean

data class VideoRecord(
    var isFinish: Boolean,
    //当前播放进度
    var playPercent: Int,
    //视频section id
    val sectionId: Int,
    //当前播放的时长
    var playTimeLongName: String,
    //当前播放的时长-单位（秒）
    var playTimeLong: Int

)
