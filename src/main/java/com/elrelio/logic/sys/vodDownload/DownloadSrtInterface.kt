/*
 * Starts, cancels and deletes a typed subtitle download, reporting to a listener.
 */
package com.elrelio.logic.sys.vodDownload

interface DownloadSrtInterface {

    fun startSrt(url: String, type: Int)

    fun cancelSrt()

    fun deleteStr()

    fun setListener(listener: SrtDownloadListener)
}
