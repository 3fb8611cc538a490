/*
 * Holds one lesson section's download record: a main and an optional secondary video file, with
 * their subtitle URLs, quality codes, JSON-encoded signatures, sizes, progress and state. An empty
 * string field means that part is absent, so the have* checks only test ids and URLs for
 * emptiness. The sign accessors turn the stored JSON into a VideoSign with Gson and give null for
 * empty or unparsable text. The *SignChecked methods reuse those accessors, so a signature counts
 * as present only if it parses.
 */
package com.elrelio.logic.sys.vodDownload

import com.google.gson.Gson
import com.elrelio.logic.sys.utils.printErrorLog
import com.elrelio.service_lib.api.bean.VideoSign

/**
 *  @Desc : 下载模型 -> 主文件、副文件都放在一起
 */
class MBADownloader(

    var sectionId: Int = 0,//小节Id
    var courseName: String = "",//课程名称
    var title: String = "",//标题
    var mainFileId: String = "",//主文件id
    var subFileId: String = "",//副文件id
    var srtUrl: String = "",//字幕文件下载地址
    var vvtUrl: String = "",//字幕文件下载地址
    var mainQuality: Int = 0,//主文件画质参数
    var subQuality: Int = 0,//副文件画质参数
    var mainSign: String = "",//主文件 签名
    var subSign: String = "",//副文件 签名
    var mainFileSize: Long = 0,//主文件大小
    var subFileSize: Long = 0,//副文件大小
    var mainDownloadSize: Long = 0,//主文件下载大小
    var subDownloadSize: Long = 0,//副文件下载大小
    var downloadState: Int = 0,//下载状态
) {

    /**
     * Parses again on every call and caches nothing, so callers checking and then reading pay for
     * two parses.
     */
    fun mainSign(): VideoSign? {
        if (mainSign.isEmpty())
            return null
        var video: VideoSign? = null
        try {
            video = Gson().fromJson(mainSign, VideoSign::class.java)
        } catch (e: Exception) {
            printErrorLog(e)
        }
        return video
    }

    fun subSign(): VideoSign? {
        if (subSign.isEmpty())
            return null
        var video: VideoSign? = null
        try {
            video = Gson().fromJson(subSign, VideoSign::class.java)
        } catch (e: Exception) {
            printErrorLog(e)
        }
        return video
    }

    fun haveMainFile(): Boolean {
        return mainFileId.isNotEmpty()
    }

    fun haveSubFile(): Boolean {
        return subFileId.isNotEmpty()
    }

    fun haveSrt(): Boolean {
        return srtUrl.isNotEmpty()
    }

    fun haveVvt(): Boolean {
        return vvtUrl.isNotEmpty()
    }

    /**
     * True only when the signature is non-empty and parses into a VideoSign.
     */
    fun mainSignChecked(): Boolean {
        return mainSign() != null
    }

    fun subSignChecked(): Boolean {
        return subSign() != null
    }
}
