/*
 * Reports how a subtitle file download ended, tagged with an integer subtitle type.
 */
package com.elrelio.logic.sys.vodDownload

interface SrtDownloadListener {
    fun onDownloadSrtFinish(srtType: Int, path: String)

    fun onDownloadSrtError(srtType: Int, msg: String)
}
