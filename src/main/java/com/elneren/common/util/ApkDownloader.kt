/*
 * Downloads the update package from its URL into dir/fileName on a background thread, reporting
 * bytes done and total through a progress listener and the outcome through a COS-style result
 * listener: on failure both exceptions carry the reason (the client one its HTTP status, or -1 when
 * no answer came), since the update screen's listener takes both as given.
 */
package com.elneren.common.util

import android.content.Context
import com.tencent.cos.xml.exception.CosXmlClientException
import com.tencent.cos.xml.exception.CosXmlServiceException
import com.tencent.cos.xml.listener.CosXmlProgressListener
import com.tencent.cos.xml.listener.CosXmlResultListener
import com.tencent.cos.xml.model.CosXmlRequest
import com.tencent.cos.xml.model.CosXmlResult
import okhttp3.OkHttpClient
import okhttp3.Request
import java.io.File
import kotlin.concurrent.thread

class ApkDownloader {
    private var progressListener: CosXmlProgressListener? = null
    private var resultListener: CosXmlResultListener? = null

    fun setDownloadProgressListener(listener: CosXmlProgressListener) {
        progressListener = listener
    }

    fun setDownloadResultListener(listener: CosXmlResultListener) {
        resultListener = listener
    }

    fun download(context: Context, url: String, dir: String, fileName: String) {
        val target = File(dir, fileName)
        val request = CosXmlRequest("", url, target.absolutePath)
        thread(name = "apk-download") {
            var code = -1
            try {
                OkHttpClient().newCall(Request.Builder().url(url).build()).execute().use { response ->
                    code = response.code
                    val body = response.body
                    if (!response.isSuccessful || body == null) throw java.io.IOException("HTTP ${response.code}")
                    val total = body.contentLength()
                    var done = 0L
                    body.byteStream().use { input ->
                        target.outputStream().use { output ->
                            val buffer = ByteArray(8 * 1024)
                            while (true) {
                                val read = input.read(buffer)
                                if (read < 0) break
                                output.write(buffer, 0, read)
                                done += read
                                progressListener?.onProgress(done, total)
                            }
                        }
                    }
                }
                resultListener?.onSuccess(request, CosXmlResult().apply { accessUrl = url })
            } catch (e: Exception) {
                target.delete()
                resultListener?.onFail(request, CosXmlClientException(code, e.message), CosXmlServiceException(e.message))
            }
        }
    }
}
