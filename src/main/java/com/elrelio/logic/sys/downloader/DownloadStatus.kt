/*
 * Sealed set of download outcomes, so an exhaustive when must handle each case; every payload may
 * be null.
 */
package com.elrelio.logic.sys.downloader

import java.io.File

sealed class DownloadStatus {
    object onNetFail : DownloadStatus()
    object onUrlUnkownFail : DownloadStatus()
    data class onProgress(val progress: Long?) : DownloadStatus()
    data class onSuccess(val file: File?) : DownloadStatus()
    data class onFail(val error: Throwable?) : DownloadStatus()
}
