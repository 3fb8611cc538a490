/*
 * Downloads one subtitle file over HTTP and reports the outcome to a listener. startSrt records
 * the URL and type, then download gets a target file from getFilePath and launches a job on the IO
 * dispatcher that streams the response body into it, and switches to the main dispatcher for every
 * listener callback. downloadJob holds the running job so a new start or cancelSrt can cancel it,
 * and playPath keeps the last successful file for deleteStr.
 */
package com.elrelio.logic.sys.vodDownload

import com.elneren.common.Utils
import com.elneren.common.util.MD5Utils
import com.elrelio.logic.sys.http.HttpRequest
import java.io.File
import java.io.IOException
import java.io.InputStream
import java.util.concurrent.TimeUnit
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import okhttp3.OkHttpClient
import okhttp3.Request

class DownloadSrtImpl : CoroutineScope by MainScope(), DownloadSrtInterface {

    private var listener: SrtDownloadListener? = null

    private var httpRequest: HttpRequest? = null

    private var downloadJob: Job? = null

    private var downloadurl = ""

    /**
     * Starts at -1, which getFilePath stores under the "other" directory.
     */
    internal var srtType = -1

    /**
     * Set only on the main dispatcher after a completed write; empty until the first success.
     */
    internal var playPath = ""

    override fun startSrt(
        downloadurl: String,
        type: Int
    ) {
        this.srtType = type
        this.downloadurl = downloadurl
        // A fresh HttpRequest for each start serves as the scope that download launches into.
        this.httpRequest = HttpRequest.create()
        download()
    }

    override fun cancelSrt() {
        downloadJob?.cancel()
        downloadJob = null
    }

    override fun deleteStr() {
        if (playPath.isNotEmpty()) {
            File(playPath).delete()
        }
    }

    override fun setListener(listener: SrtDownloadListener) {
        this.listener = listener
    }

    private fun download() {
        // A repeated start cancels the earlier job before launching the next one.
        downloadJob?.cancel()
        val url = downloadurl
        val target = getFilePath()
        downloadJob = httpRequest?.launch(Dispatchers.IO) {
            // Any branch that ends without a listener result falls through to the missing-url error
            target?.let { file ->
                try {
                    val request = Request.Builder().url(url).build()
                    val client = buildOkHttpClient()
                    val response = client.newCall(request).execute()
                    if (!response.isSuccessful) {
                        response.close()
                        throw IOException("response code ${response.code}")
                    }
                    val inputStream: InputStream? = response.body?.byteStream()
                    inputStream?.use { input ->
                        file.outputStream().use { output ->
                            input.copyTo(output)
                        }
                        withContext(Dispatchers.Main) {
                            playPath = file.path
                            listener?.onDownloadSrtFinish(srtType, file.path)
                        }
                    } ?: withContext(Dispatchers.Main) {
                        listener?.onDownloadSrtError(srtType, "response is null")
                    }
                } catch (e: Exception) {
                    withContext(Dispatchers.Main) {
                        // A null exception message reaches the listener as the text "null",
                        // because toString is applied to the nullable value.
                        listener?.onDownloadSrtError(srtType, e.message.toString())
                    }
                }
            } ?: withContext(Dispatchers.Main) {
                listener?.onDownloadSrtError(srtType, "downloadUrl is null")
            }
        }?.also { job ->
            job.invokeOnCompletion {
                if (downloadJob === job) downloadJob = null
            }
        }
    }

    /**
     * 返回字幕存储文件名
     */
    private fun getFilePath(): File? {
        if (downloadurl.isEmpty()) return null
        val typeName: String = when (srtType) {
            DOWNLOAD_SRT_INTERACT -> "interact"

            DOWNLOAD_SRT_SUBTITLE -> "subtitle"

            else -> "other"
        }
        val srtDir = File(Utils.app.filesDir, typeName)
        if (!srtDir.exists()) srtDir.mkdirs()
        // Hashing the URL gives each URL one file name, so repeat downloads of the same URL reuse
        // the same path.
        val md5 = MD5Utils.encode(downloadurl)
        val srtFile = File(srtDir, "$md5.srt")
        if (srtFile.exists()) {
            srtFile.delete()
        }
        return srtFile
    }

    private fun buildOkHttpClient(): OkHttpClient {
        // Each download builds its own client, with a 60-second limit on the whole call and on
        // each phase.
        return OkHttpClient.Builder()
            .callTimeout(60, TimeUnit.SECONDS)
            .readTimeout(60, TimeUnit.SECONDS)
            .writeTimeout(60, TimeUnit.SECONDS)
            .connectTimeout(60, TimeUnit.SECONDS)
            .build()
    }

    /**
     * Type codes passed to startSrt; getFilePath maps 1 to interact and 2 to subtitle.
     */
    companion object {

        /**
         * 互动字幕
         */
        const val DOWNLOAD_SRT_INTERACT = 1

        /**
         * 字幕
         */
        const val DOWNLOAD_SRT_SUBTITLE = 2
    }
}
