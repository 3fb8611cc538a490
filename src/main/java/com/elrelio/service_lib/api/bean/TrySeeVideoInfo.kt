/*
 * Parcelable trial-video data that works out a resume position from the watch-history percentage
 * and reports whether a sub-video or subtitle is present.
 */
package com.elrelio.service_lib.api.bean

import android.os.Parcelable
import kotlinx.parcelize.Parcelize

@Parcelize
data class TrySeeVideoInfo(
    var uri: String = "",//视频uri
    var videoTitle: String = "",//视频标题
    var sectionId: String = "",//视频ID
    var token: String? = "",
    var fileId: String = "",//文件id
    var playablePercent: Int = 0,//可以观看的百分比
    var historyPercent: Int =0,//观看历史的百分比（万分比）
    var playableTimeLong: Int = 0,//视频的时长
    var subFileId: String = "",
    var subUri: String = "",//子视频uri
    var srtUrl: String = "" //字幕路径
): Parcelable {

    fun getStartTime():Float {
        var startTime = 0f
        // A history value that is negative or at least 9500 (95%) starts playback at 0. For
        // example, a length of 600 with history 2500 gives 600*2500/10000 = 150, in
        // playableTimeLong's units.
        if (historyPercent >= 0 && historyPercent < 9500) {
            startTime = playableTimeLong.toFloat() * historyPercent / 10000
        }
        return startTime
    }

    fun hasSubVideo(): Boolean {
        return subFileId.isNotEmpty() || subUri.isNotEmpty()
    }

    fun hasSrt(): Boolean {
        return srtUrl.isNotEmpty()
    }
}
