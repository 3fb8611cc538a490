/*
 * A download-list entry for one lesson video, tracking a main and a compressed copy plus subtitle
 * and danmaku files. It keeps the URLs, local paths, byte counts and finish flags for each. Its
 * helpers read those fields to give playback-history and combined download percentages, check
 * whether any local file exists, and delete the downloaded files. As a MultiItemEntity it always
 * reports item type 1 to a multi-type adapter.
 */
package com.elrelio.logic.database_lib

import android.util.Log
import com.blankj.utilcode.util.FileUtils
import com.chad.library.adapter.base.entity.MultiItemEntity
import java.math.RoundingMode
import java.text.DecimalFormat

/**
 * 下载列表子项目
 */
data class SectionModel(
    var id: Int = 0,
    var chapterId: Int = 0,            //大节id
    var isBuy: Boolean = false,           //是否购买
    var courseId: Int = 0,             //视频id
    var title: String = "",             //视频名称
    var courseName: String = "",            //视频课程名称


    var downloadState: Int = 0,          //下载状态
    var quality: Int = 0,              //视频清晰度
    var subQuality: Int = 0,           //视频压缩清晰度

    var timeLongName: String = "",         //视频总时长,name
    var createTime: Long = 0,          //创建时间
    var timeLong: Int = 0,             //视频总时长
    var playProgress: Int = 0,         //视频播放进度
    var isFinish: Boolean = false,
    var fileId: String = "",
    var subFileId: String = "",        //视频压缩文件id
    var mainSign: String = "",
    var subSign: String = "",

    var downloadProgress: Long = 0,      //下载进度,已经下载的长度
    var subDownloadProgress: Long = 0,      //下载进度,已经下载的长度
    var fileLength: Long = 0,            //文件总长度
    var subFileLength: Long = 0,            //文件总长度
    var downloadUrl: String = "",
    var subDownloadUrl: String = "",   //下载链接
    var localPath: String = "",
    var subLocalPath: String = "",  //下载完的路径
    var mainDownloadFinish: Boolean = false,   //高清是否下载完成
    var subDownloadFinish: Boolean = false,   //压缩是否下载完成
    var srtPath: String = "",          //字幕地址,下载完的路径
    var srtUrl: String = "",           //字幕地址
    var vvtPath: String = "",          //弹幕地址,下载完的路径
    var vvtUrl: String = "",           //弹幕地址
    var vvtColor: String = "",         //弹幕颜色
    var isOpenVvt: Boolean = false,    //是否打开弹幕
    var sortFlag: Int = 0,
    var check: Boolean = false,
    var isPlaying: Boolean = false,

) : MultiItemEntity {
    //返回播放历史的记录百分比
    fun historyPercent(): Int {
        // Scales by 10000, so the result is in hundredths of a percent: playProgress 30 of
        // timeLong 120 gives 0.25 * 10000 = 2500. With timeLong 0 the float division gives
        // Infinity, which becomes Int.MAX_VALUE, or NaN for zero progress, which becomes 0.
        return (playProgress / timeLong.toFloat() * 10000).toInt()
    }

    //删除文件
    fun deleteFiles() {
        // Each of the four paths is handled on its own, so a failed delete is only logged and the
        // rest are still tried. The path fields are left unchanged afterwards.
        Log.d("SectionModel", "deleteFiles $title")
        Log.d("SectionModel", "deleteFiles fileId=${fileId}")
        Log.d("SectionModel", "deleteFiles localPath=${localPath}")
        if (localPath.isNotEmpty()) {
            if (FileUtils.delete(localPath)) {
                Log.d("SectionModel", "deleteFiles success localPath=${localPath}")
            } else {
                Log.d("SectionModel", "deleteFiles error localPath=${localPath}")
            }
        }
        Log.d("SectionModel", "deleteFiles subFileId=${subFileId}")
        Log.d("SectionModel", "deleteFiles subLocalPath=${subLocalPath}")
        if (subLocalPath.isNotEmpty()) {
            if (FileUtils.delete(subLocalPath)) {
                Log.d("SectionModel", "deleteFiles success subLocalPath=${subLocalPath}")
            } else {
                Log.d("SectionModel", "deleteFiles error subLocalPath=${subLocalPath}")
            }
        }
        Log.d("SectionModel", "deleteFiles srtPath=${srtPath}")
        if (srtPath.isNotEmpty()) {
            if (FileUtils.delete(srtPath)) {
                Log.d("SectionModel", "deleteFiles success srtPath=${srtPath}")
            } else {
                Log.d("SectionModel", "deleteFiles error srtPath=${srtPath}")
            }
        }
        // Unlike the other three files, the danmaku path has no log line before its check.
        if (vvtPath.isNotEmpty()) {
            if (FileUtils.delete(vvtPath)) {
                Log.d("SectionModel", "deleteFiles success vvtPath=${vvtPath}")
            } else {
                Log.d("SectionModel", "deleteFiles error vvtPath=${vvtPath}")
            }
        }

    }

    //有无本地的文件
    fun existFiles(): Boolean {
        // Returns true as soon as the main, compressed or subtitle file is found; the danmaku file
        // at vvtPath is not checked.
        if (FileUtils.isFileExists(localPath)) {
            return true
        }
        if (FileUtils.isFileExists(subLocalPath)) {
            return true
        }
        if (FileUtils.isFileExists(srtPath)) {
            return true
        }
        return false
    }


    override fun getItemType(): Int {
        // Constant type, so every SectionModel uses the same adapter layout.
        return ITEM_TYPE_COURSE_CHAPTER
    }

    // Declared in the class body, not the constructor, so it is left out of equals, hashCode,
    // toString and copy. It keeps at most two decimals and drops the rest.
    val decimalFormat = DecimalFormat("0.##").apply {
        roundingMode = RoundingMode.FLOOR
    }


    fun totalLength(): Long {
        // Progress is measured against both copies together, so the main and compressed downloads
        // count as one job.
        return fileLength + subFileLength
    }

    fun downloadLength(): Long {
        return downloadProgress + subDownloadProgress
    }


    fun downloadPercentInt(): Int {
        // A zero total would make 0/0 give NaN, so it reports 0 instead.
        val percent = if (totalLength() == 0L) {
            0
        } else {
            // The ratio is cut to two decimals before scaling: 0.999 formats as "0.99", giving 99.
            // It reaches 100 only when every byte is downloaded.
            decimalFormat.parse(decimalFormat.format(
                downloadLength() / totalLength().toDouble()
            )).toDouble() * 100
        }
        return percent.toInt()
    }


}
