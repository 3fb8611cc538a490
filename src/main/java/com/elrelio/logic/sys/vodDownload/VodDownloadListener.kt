/*
 * Adapts raw media-info callbacks from Tencent's VOD downloader into typed events for one download
 * pair made of a main and a sub stream. Each public entry point reads fields with null defaults,
 * works out which stream the event belongs to by comparing file ids, forwards to the matching
 * abstract method and logs the values. Subclasses implement the abstract overloads; only the stop
 * event can be muted, through needStopCallBack.
 */
package com.elrelio.logic.sys.vodDownload

import com.elneren.common.util.logD
import com.tencent.rtmp.downloader.TXVodDownloadMediaInfo

abstract class VodDownloadListener(val mFileId: String, val sFileId: String) {
    /**
     * When false, onDownloadStop still logs but skips the subclass callback.
     */
    open var needStopCallBack = true

    enum class FileType(type: Int) {
        MAIN_STREAM(0),
        SUB_STREAM(1),
        UN_KNOWN(-1),
    }

    /**
     * Checks mFileId first, so if both ids are equal every event is MAIN_STREAM; a null info or
     * fileId matches neither and gives UN_KNOWN.
     */
    open fun fileType(info: TXVodDownloadMediaInfo?) = info?.dataSource?.fileId.run {
        when (this) {
            mFileId -> {
                FileType.MAIN_STREAM
            }
            sFileId -> {
                FileType.SUB_STREAM
            }
            else -> {
                FileType.UN_KNOWN
            }
        }
    }


    init {
        logD(mFileId)
    }

    fun onDownloadStart(mediaInfo: TXVodDownloadMediaInfo?) {
        // Missing values default to 0 or empty strings, so subclasses never receive nulls.
        val size = mediaInfo?.size ?: 0
        val playPath = mediaInfo?.playPath ?: ""
        val url = mediaInfo?.url ?: ""
        // The subclass callback runs before logging, so an exception thrown there skips the log
        // line.
        onDownloadStart(fileType(mediaInfo), size, url, playPath)
        logD(
                "@1 onDownloadStart(${fileType(mediaInfo)}):  size=$size playPath=$playPath url=$url ${mediaInfo?.dataSource?.fileId} ->$mFileId,$sFileId"
        )
    }


    abstract fun onDownloadStart(fileType: FileType, downloadSize: Long, url: String, playPath: String)

    fun onDownloadProgress(mediaInfo: TXVodDownloadMediaInfo?) {
        val downloadSize = mediaInfo?.downloadSize ?: 0
        val size = mediaInfo?.size ?: 0
        val progress = mediaInfo?.progress ?: 0f
        val speed = mediaInfo?.speed ?: 0
        logD(
                "@2 onDownloadProgress(${fileType(mediaInfo)}):   downloadSize=$downloadSize size=$size progress=$progress speed=$speed ${mediaInfo?.dataSource?.fileId} ->" +
                        "$mFileId,$sFileId"
        )
        onDownloadProgress(fileType(mediaInfo), downloadSize, size, progress, speed)

    }

    abstract fun onDownloadProgress(fileType: FileType, downloadSize: Long, size: Long, process: Float,
                           speed: Int)

    fun onDownloadStop(mediaInfo: TXVodDownloadMediaInfo?) {
        if(needStopCallBack) {
            onDownloadStop(fileType(mediaInfo))
        }
        logD(
                "@1 onDownloadStop(${fileType(mediaInfo)}):   ${mediaInfo?.dataSource?.fileId} ->$mFileId,$sFileId $needStopCallBack"
        )


    }

    abstract fun onDownloadStop(fileType: FileType)

    fun onDownloadFinish(mediaInfo: TXVodDownloadMediaInfo?) {
        onDownloadFinish(fileType(mediaInfo))
        logD(
                "@1 onDownloadFinish(${fileType(mediaInfo)}):   ${mediaInfo?.dataSource?.fileId} ->$mFileId,$sFileId"
        )


    }

    abstract fun onDownloadFinish(fileType: FileType)

    fun onDownloadError(mediaInfo: TXVodDownloadMediaInfo?, code: Int, msg: String?) {

        // A null message becomes an empty string before reaching the subclass.
        val message = msg ?: ""
        onDownloadError(fileType(mediaInfo), code, message)
        logD(
                "@1 onDownloadError(${fileType(mediaInfo)}):  $message $code ${mediaInfo?.dataSource?.fileId} -> $mFileId $sFileId"
        )

    }

    abstract fun onDownloadError(fileType: FileType, code: Int, msg: String)
}
