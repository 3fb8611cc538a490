/*
 * Single-method callback that receives a download task id string.
 */
package com.elrelio.logic.sys.vodDownload

interface DownloadCallBack {
    fun callBack(taskId: String)
}
