/*
 * Holds the playback data for one lesson video, with progress values in units of 1/10000.
 * getStartTime converts the stored history share into a start position within playableTimeLong.
 * The companion builds instances from a SectionModel.
 */
package com.elrelio.logic.module.player.mdoel

import com.elrelio.logic.database_lib.SectionModel

data class VodMedia(
    var videoTitle: String = "", // 视频标题
    var sectionId: String = "", // 课时ID
    var token: String? = "",
    var fileId: String = "", // 腾讯点播ID
    var localPath: String = "", // 腾讯点播本地资源路径
    var playablePercent: Int = 0, // 可播放进度（万分比），10000表示可以播完
    var historyPercent: Int = 0, // 历史播放进度（万分比）
    var playableTimeLong: Int = 0, // 可播放时长
    var playProgress: Int = 0, // 当前播放的进度
    var quality: Int = 0, // 清晰度
    var extra: Any? = null // 透传数据
) {
    /**
     * 指定播放时间，历史进度不在 0..9499 时从头播放
     */
    fun getStartTime(): Float =
        if (historyPercent in 0..9499) {
            // toFloat comes first, so the product is computed as Float and cannot overflow Int.
            // For example, 600 and 5000 give 600 * 5000 / 10000 = 300f.
            playableTimeLong.toFloat() * historyPercent / 10000
        } else 0f

    companion object{
        /**
         * Both factories mark the video as fully playable (10000) and keep the section as extra;
         * they differ only in which local path they use.
         */
        fun mainMedia(it: SectionModel) : VodMedia{
            return VodMedia(
                videoTitle = it.title,
                sectionId = it.id.toString(),
                fileId = it.fileId,
                localPath = it.localPath,
                playablePercent = 10000,
                historyPercent = it.historyPercent(), // 视频播放历史
                playableTimeLong = it.timeLong,
                quality = it.quality,
                extra = it
            )
        }

        fun subMedia(it: SectionModel) : VodMedia{
            return VodMedia(
                videoTitle = it.title,
                sectionId = it.id.toString(),
                fileId = it.fileId,
                localPath = it.subLocalPath,
                playablePercent = 10000,
                historyPercent = it.historyPercent(), // 视频播放历史
                playableTimeLong = it.timeLong,
                quality = it.quality,
                extra = it
            )
        }
    }
}
