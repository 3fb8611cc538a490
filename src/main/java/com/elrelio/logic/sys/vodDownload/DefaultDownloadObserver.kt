/*
 * Funnels the Observer callbacks into one onDownloadStateChange(state, task) hook that subclasses
 * override, turning each event into the numeric state listed below. Delete-all and progress events
 * are ignored.
 */
package com.elrelio.logic.sys.vodDownload

open class DefaultDownloadObserver : Observer {
    override fun onWait(taskId: DownloadTask) {
        onDownloadStateChange(2, taskId)
    }

    override fun onStart(taskId: DownloadTask) {
        onDownloadStateChange(1, taskId)
    }

    override fun onPause(taskId: DownloadTask) {
        onDownloadStateChange(3, taskId)
    }

    override fun onFinish(taskId: DownloadTask) {
        onDownloadStateChange(4, taskId)
    }

    /**
     * The error message is dropped; only state 5 reaches the hook.
     */
    override fun onError(taskId: DownloadTask, msg: String) {
        onDownloadStateChange(5, taskId)
    }

    override fun onDeleted(taskId: DownloadTask) {
        onDownloadStateChange(0, taskId)
    }

    override fun onDeleteAll() {}

    override fun onProgress(taskId: DownloadTask) {}

    /*
     0 未下载
     1 下载中
     2 等待下载
     3 暂停下载
     4 下载完成
     5 下载失败
   */
    open fun onDownloadStateChange(state: Int, task: DownloadTask) {}
}
