/*
 * Adapts the TXVodDownloadManager singleton to DownloadVodInterface. A DownloadDataSource is
 * turned into the SDK's own data source to start a download. The SDK's media info object is then
 * handed back in for pause, resume, stop, delete and finish checks. Pause and stop make the same
 * SDK call. A lookup by app id, file id, quality and user name lets a caller find an existing
 * media info before starting again.
 */
package com.elrelio.logic.sys.vodDownload

import com.elneren.common.util.logD
import com.tencent.rtmp.downloader.TXVodDownloadDataSource
import com.tencent.rtmp.downloader.TXVodDownloadManager
import com.tencent.rtmp.downloader.TXVodDownloadMediaInfo

class TXDownloader constructor() : DownloadVodInterface {

    private val downloader: TXVodDownloadManager = TXVodDownloadManager.getInstance()

    override fun startDownload(dataSource: DownloadDataSource): TXVodDownloadMediaInfo? {
        val downloadSource: TXVodDownloadDataSource = buildDownloadData(dataSource) ?: return null
        return downloader.startDownload(downloadSource)
    }

    override fun pauseDownload(mediaInfo: TXVodDownloadMediaInfo) {
        logD("pauseDownload ${mediaInfo.downloadState}")
        downloader.stopDownload(mediaInfo)
    }

    override fun resumeDownload(mediaInfo: TXVodDownloadMediaInfo): TXVodDownloadMediaInfo {
        logD("resumeDownload")
        // Resume starts again from the stored data source and returns the same media info object
        // passed in, not the one this SDK call returns.
        downloader.startDownload(mediaInfo.dataSource)
        return mediaInfo
    }

    override fun stopDownload(mediaInfo: TXVodDownloadMediaInfo) {
        logD("stopDownload ${mediaInfo.downloadState}")
        downloader.stopDownload(mediaInfo)
    }

    override fun deleteDownload(mediaInfo: TXVodDownloadMediaInfo): Boolean {
        // Removes the file at its play path first, then the media record; only the record deletion
        // result is returned.
        downloader.deleteDownloadFile(mediaInfo.playPath)
        return downloader.deleteDownloadMediaInfo(mediaInfo)
    }

    override fun isFinish(mediaInfo: TXVodDownloadMediaInfo): Boolean {
        return mediaInfo.isDownloadFinished()
    }

    override fun getDownloadingMediaInfo(dataSource: DownloadDataSource): TXVodDownloadMediaInfo? {
        // The lookup does not use the signature, so the same file can be found whatever pSign it
        // was started with.
        return downloader.getDownloadMediaInfo(
            dataSource.appId,
            dataSource.fileId,
            dataSource.quality,
            dataSource.userName,
        )
    }

    private fun buildDownloadData(dataSource: DownloadDataSource): TXVodDownloadDataSource {
        // Passes app id, file id, quality, pSign and user name in that order.
        return TXVodDownloadDataSource(dataSource.appId, dataSource.fileId, dataSource.quality, dataSource.pSign, dataSource.userName)
    }
}
