/*
 * Holds a course video's playback data, including sub-video, subtitle and ad clip fields, and
 * derives the resume position from a percent scaled to 10000.
 */
package com.elrelio.service_lib.api.bean

data class MBAVideoInfo(
    var courseId: String = "",
    var uri: String = "",
    var videoTitle: String = "",
    var sectionId: String = "",
    var token: String? = "",
    var fileId: String = "",
    var playablePercent: Int = 0,
    var historyPercent: Int = 0,
    var playableTimeLong: Int = 0,
    var subFileId: String = "",
    var subUri: String = "",
    var srtUrl: String = "",
    var quality: Int = -1,
    var vvtUrl: String? = "",
    var vvtPath: String? = "",
    var needAd: Boolean = false,
    var openingVideo: AdVideoInfoVo? = null,
    var endingVideo: AdVideoInfoVo? = null,
) {
    /**
     * Returns playableTimeLong scaled by historyPercent/10000: playableTimeLong 1000 with
     * historyPercent 2500 gives 250f. Values outside 0..9499, including near-complete progress,
     * start at 0f.
     */
    fun getStartTime() = if (historyPercent in 0..9499) {
        playableTimeLong.toFloat() * historyPercent / 10000
    } else {
        0f
    }

    fun hasSubVideo(): Boolean {
        return subFileId.isNotEmpty() || subUri.isNotEmpty()
    }

    fun hasSrt(): Boolean {
        return srtUrl.isNotEmpty()
    }

    fun hasSubtitle():Boolean{
        return !vvtUrl.isNullOrEmpty() || !vvtPath.isNullOrEmpty()
    }
}
