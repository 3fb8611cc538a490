/*
 * Declares video download control: startDownload or getDownloadingMediaInfo turns a
 * DownloadDataSource into a TXVodDownloadMediaInfo handle, possibly null, which the pause, resume,
 * stop, delete and isFinish calls then take.
 */
package com.elrelio.logic.sys.vodDownload

import com.tencent.rtmp.downloader.TXVodDownloadMediaInfo

interface DownloadVodInterface {

    fun startDownload(dataSource: DownloadDataSource): TXVodDownloadMediaInfo?

    fun stopDownload(dataSource: TXVodDownloadMediaInfo)

    fun resumeDownload(dataSource: TXVodDownloadMediaInfo): TXVodDownloadMediaInfo?

    fun pauseDownload(dataSource: TXVodDownloadMediaInfo)

    fun deleteDownload(dataSource: TXVodDownloadMediaInfo): Boolean

    fun getDownloadingMediaInfo(dataSource: DownloadDataSource): TXVodDownloadMediaInfo?

    fun isFinish(dataSource: TXVodDownloadMediaInfo): Boolean

    companion object{
        /**
         * Download state codes run from 0 to 4, from initial through finished.
         */
        const val STATE_INIT = 0

        const val STATE_START = 1

        const val STATE_STOP = 2

        const val STATE_ERROR = 3

        const val STATE_FINISH = 4
    }
}
