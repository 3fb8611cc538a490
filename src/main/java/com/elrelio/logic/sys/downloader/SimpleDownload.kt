/*
 * Downloads a URL into a folder as a cold Flow of DownloadStatus, naming the file after the URL's
 * last path segment. If a non-empty file with that name already exists, it emits success with that
 * file and makes no request. Otherwise it runs a blocking OkHttp GET on the IO dispatcher, and
 * saveFile streams the body to disk. saveFile emits progress at each whole-percent step, then
 * success or failure. isInsideFolder checks both the existing-file lookup and the file creation,
 * so neither can resolve to a path outside the target folder.
 */
package com.elrelio.logic.sys.downloader

import android.net.Uri
import com.elneren.common.util.FileUtils
import com.elrelio.logic.sys.utils.printErrorLog
import com.elrelio.logic.sys.utils.printInfoLog
import java.io.BufferedInputStream
import java.io.File
import java.io.FileOutputStream
import java.io.InputStream
import java.net.UnknownHostException
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.flow.catch
import kotlinx.coroutines.flow.flow
import kotlinx.coroutines.flow.flowOn
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.Response

object SimpleDownload {

    fun download(
        url: String,
        targetPath: String,
    ): Flow<DownloadStatus> {
        return flow {
            //判断文件是否已经下载
            val file = checkDownloadFile(url, targetPath)
            if (file == null) {
                val request = Request.Builder().url(url).get().build()
                val client = OkHttpClient.Builder().build()
                //在IO线程调用这个方法，并且是同步协程调用，只能IO线程执行
                val response = client.newCall(request).execute()
                val code = response.code
                printInfoLog("SimpleDownload:$code")
                if (response.isSuccessful) {
                    saveFile(url, targetPath, response, this)
                } else {
                    response.close()
                    // A 404 emits onUrlUnkownFail and then also the generic onFail, so collectors
                    // receive two statuses.
                    if (code == 404) emit(DownloadStatus.onUrlUnkownFail)
                    emit(DownloadStatus.onFail(Throwable("request fail")))
                }
            } else {
                emit(DownloadStatus.onSuccess(file))
            }
        }.catch {
            printErrorLog("SimpleDownload: catch1 ${it.message}")
            if (it is UnknownHostException) emit(DownloadStatus.onNetFail)
            this.emit(DownloadStatus.onFail(it))
        }.flowOn(Dispatchers.IO)

    }

    private suspend fun saveFile(
        url: String,
        targetPath: String,
        response: Response,
        flowCollector: FlowCollector<DownloadStatus>,
    ) {
        var inputStream: InputStream? = null
        var fileOutputStream: FileOutputStream? = null
        var bis: BufferedInputStream? = null
        printInfoLog("SimpleDownload: save")
        try {
            val body = response.body
            if (body == null) {
                flowCollector.emit(DownloadStatus.onFail(Throwable("request body is null")))
                return
            }
            // This may be -1 when the length is unknown; then progress goes negative and no
            // progress events are emitted.
            val total = body.contentLength()
            inputStream = body.byteStream()
            val destFile = createLocalFile(url, targetPath)
            fileOutputStream = FileOutputStream(destFile)
            val buff = ByteArray(8 * 1024)
            bis = BufferedInputStream(inputStream, buff.size)
            var sum = 0L
            var lastPro = 0L
            while (true) {
                val len = bis.read(buff, 0, buff.size)
                if (len != -1) {
                    fileOutputStream.write(buff, 0, len)
                    sum += len
                    // Progress is the integer percentage of bytes written. For example, with total
                    // 200000, the first 8192-byte read gives 819200 / 200000 = 4.
                    val progress = sum * 100 / total
                    // This throttles events to at least one percentage point apart, so a single
                    // large read can jump several points at once.
                    if (progress - lastPro >= 1) {
                        flowCollector.emit(DownloadStatus.onProgress(progress))
                        lastPro = progress
                    }
                } else {
                    // Success is emitted only once read returns -1, after the whole body has been
                    // written.
                    flowCollector.emit(DownloadStatus.onSuccess(destFile))
                    break
                };
            }
        } catch (e: Exception) {
            printErrorLog("SimpleDownload: catch2 ${e.message}")
            flowCollector.emit(DownloadStatus.onFail(e))
        } finally {
            //关闭的时候要注意区分对象是否已经初始化
            bis?.close()
            fileOutputStream?.close()
            inputStream?.close()
        }
    }


    //判断是否已经下载
    private fun checkDownloadFile(fileUrl: String, outPutFile: String): File? {
        // With no last segment, nothing counts as already downloaded, and a new request is always
        // made.
        val fileName = Uri.parse(fileUrl).lastPathSegment ?: return null
        val path = "$outPutFile${File.separator}$fileName"
        // A name whose path resolves outside the folder is treated as not downloaded.
        if (!isInsideFolder(outPutFile, path)) return null
        val tempFile = File(path)
        return if (FileUtils.isFileExists(tempFile)) {
            if (FileUtils.getLength(tempFile) == 0L) { //如果文件大小为0，删除从新下载.
                FileUtils.delete(tempFile)
                null
            } else tempFile
        } else null
    }


    private fun createLocalFile(url: String, targetPath: String): File {
        // Files given a timestamp name are never found again by checkDownloadFile, so each such
        // URL downloads again.
        val fileName = Uri.parse(url).lastPathSegment ?: System.currentTimeMillis().toString()
        val pathName = "$targetPath${File.separator}$fileName"
        if (!isInsideFolder(targetPath, pathName)) {
            // This exception is caught by saveFile and reported as onFail.
            throw IllegalArgumentException("invalid file name: $fileName")
        }
        //建立文件和文件夹
        FileUtils.createOrExistsFile(pathName)
        return File(pathName)
    }

    private fun isInsideFolder(folder: String, pathName: String): Boolean {
        val base = File("$folder${File.separator}").canonicalPath
        // The trailing separator stops a sibling folder from matching. For example, base
        // "/data/dl" gives prefix "/data/dl/", which "/data/dl2/x" does not start with.
        val prefix = if (base.endsWith(File.separator)) base else base + File.separator
        return File(pathName).canonicalPath.startsWith(prefix)
    }
}
