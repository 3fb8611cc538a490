/*
 * Callbacks fired by ObserverManager as a download task changes state, one per TaskStatus, plus a
 * bulk-delete signal.
 */
package com.elrelio.logic.sys.vodDownload

interface Observer {
    fun onStart(taskId: DownloadTask)

    fun onProgress(taskId: DownloadTask)

    fun onError(taskId: DownloadTask, msg: String)

    fun onPause(taskId: DownloadTask)

    fun onWait(taskId: DownloadTask)

    fun onFinish(taskId: DownloadTask)

    fun onDeleted(taskId: DownloadTask)

    fun onDeleteAll()
}
