/*
 * Loads a timed subtitle list for on-demand playback and tells listeners which entries to show at
 * a playback position. loadNewFile resets state and decodes the file on the IO dispatcher. On
 * success it can jump straight to a start position. loadOnProgress maps a millisecond position to
 * the last entry whose time is not after it. The shared srtList and currIndex drive incremental
 * callbacks: entries newly passed are appended, a backward move reports how many to drop, and -1
 * clears everything. loadSrtFile finds or downloads the file that loadNewFile reads. Launches run
 * on MainScope, so callbacks are invoked on the main thread.
 */
package com.elrelio.logic.module.player.utils

import com.elneren.common.util.FileUtils
import com.elneren.common.util.MD5Utils
import com.elneren.common.util.logD
import com.elrelio.logic.module.course.model.InteractSrtEntity
import com.elrelio.logic.module.course.utils.CourseInteractSrtDecoder
import com.elrelio.logic.sys.db.cMbaDao
import com.elrelio.logic.sys.utils.CacheDirUtils
import com.elrelio.logic.sys.utils.printErrorLog
import java.io.File
import java.io.FileInputStream
import java.io.IOException
import java.io.InputStream
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import okhttp3.OkHttpClient
import okhttp3.Request

/**
 * 点播 srt文件管理器，遍历Srt数据，查找当前时间点在srt哪个位置
 */
class VodSrtManager : CoroutineScope by MainScope() {

    //region.........variable.........
    private val decoder = CourseInteractSrtDecoder()

    /**
     * Entries in file order; the lookups assume their times ascend.
     */
    private val srtList = ArrayList<InteractSrtEntity>()
    /**
     * Index of the last entry already reported to listeners; -1 means nothing is shown.
     */
    private var currIndex = -1

    /**
     * Each job clears its own reference on completion, so a non-null value means that step is
     * still running.
     */
    private var prepareJob: Job? = null
    private var loadOnProgressJob: Job? = null
    //endregion


    //region.........event.........
    var onClearData: (() -> Unit)? = null
    var onAppendData: ((List<InteractSrtEntity>) -> Unit)? = null
    /**
     * Receives a count of entries to drop; moving from index 7 back to 4 passes 3.
     */
    var onRemoveData: ((Int) -> Unit)? = null

    var onLoading: (() -> Unit)? = null
    var onSuccess: (() -> Unit)? = null
    var onFailure: (() -> Unit)? = null
    //endregion


    //region.........function.........
    fun loadNewFile(srtPath: String?, ms: Int) {
        // Cancel earlier work so a stale decode or lookup cannot touch the list while it is being
        // reset.
        prepareJob?.cancel()
        loadOnProgressJob?.cancel()
        srtList.clear()
        currIndex = -1
        onLoading?.invoke()
        prepareJob = launch {
            if (srtPath.isNullOrEmpty()) {
                onFailure?.invoke()
                return@launch
            }
            val file = File(srtPath)
            if (!file.exists()) {
                onFailure?.invoke()
                return@launch
            }
            srtList.addAll(decodeSrtFile(file))
            if (srtList.isEmpty()) {
                onFailure?.invoke()
                return@launch
            }
            onSuccess?.invoke()
            // A position of zero or less skips the first lookup, so currIndex stays -1 until the
            // next progress call.
            if (ms > 0) {
                loadOnProgress(ms)
            }
        }.apply {
            invokeOnCompletion {
                if (prepareJob === this) prepareJob = null
            }
        }
    }

    fun loadOnProgress(ms: Int) {
        if (srtList.isEmpty()) return
        // While a lookup is running, further calls are dropped rather than queued.
        if (loadOnProgressJob != null) return
        loadOnProgressJob = launch {
            val index = if (srtList.isEmpty()) -1 else findIndexOnProgress(ms)
            loadToIndex(index)
        }.apply {
            invokeOnCompletion {
                loadOnProgressJob = null
            }
        }
    }

    private fun loadToIndex(index: Int) {
        // An unchanged index means listeners already hold the right entries.
        if (currIndex == index) {
            return
        }
        val oldIndex = currIndex
        currIndex = index
        logD(currIndex)
        // Moving forward from -1 to 2 appends entries 0, 1 and 2. Moving back from 2 to 0 removes
        // 2. Landing on -1 clears all.
        when {
            currIndex == -1 -> onClearData?.invoke()
            currIndex < oldIndex -> onRemoveData?.invoke(oldIndex - currIndex)
            else -> onAppendData?.invoke(splitNewData(oldIndex + 1..currIndex))
        }
    }

    private fun splitNewData(range: IntRange): List<InteractSrtEntity> {
        val list = ArrayList<InteractSrtEntity>()
        for (i in range) {
            list.add(srtList[i])
        }
        return list
    }

    /**
     * 查找当前进度应当显示的字幕：
     * 1、srt时间需单调递增
     * 2、从currIndex开始向后或向前遍历
     */
    private suspend fun findIndexOnProgress(ms: Int): Int = withContext(Dispatchers.Main) {
        // Scanning from the current entry keeps small seeks short. The scan goes forward if ms has
        // reached that entry's time, otherwise backward.
        if (currIndex in srtList.indices) {
            return@withContext if (ms >= srtList[currIndex].time) {
                findToEnd(ms, currIndex)
            } else {
                findToStart(ms, currIndex)
            }
        } else {
            return@withContext findToEnd(ms, 0)
        }
    }

    /**
     * Returns the last index at or before ms and stops at the first later entry. With times 0,
     * 1000 and 2000, ms 1500 from index 0 gives 1.
     */
    private fun findToEnd(ms: Int, index: Int): Int {
        var preIndex = -1
        for (currIndex in index until srtList.size) {
            //srt时间点不大于当前进度，继续向后寻找
            if (srtList[currIndex].time <= ms) {
                preIndex = currIndex
            } else {
                break
            }
        }
        return preIndex
    }

    private fun findToStart(ms: Int, index: Int): Int {
        // Returns the nearest earlier entry at or before ms, or -1 when ms precedes every entry
        // checked.
        for (currIndex in index downTo 0) {
            if (srtList[currIndex].time <= ms) {
                logD(ms)
                logD(currIndex)
                return currIndex
            } else continue
        }
        return -1
    }

    private suspend fun decodeSrtFile(srtFile: File): List<InteractSrtEntity> = withContext(Dispatchers.IO) {
        return@withContext decoder.decode(FileInputStream(srtFile))
    }
    //endregion


    //region.........loadSrtFile.........
    suspend fun loadSrtFile(
        srtUrl: String,
        sectionId: String,
        courseId: String
    ): File? = withContext(Dispatchers.IO) {
        // toInt throws NumberFormatException if sectionId is not an integer.
        val sectionList = cMbaDao.querySectionById(sectionId.toInt())
        if (sectionList.isNotEmpty()) {
            val sectionModel = sectionList[0]
            // A stored path is reused only when its URL still matches and the file exists.
            if (sectionModel.srtPath.isNotEmpty() && sectionModel.srtUrl == srtUrl) {
                if (FileUtils.isFileExists(sectionModel.srtPath)) {
                    return@withContext File(sectionModel.srtPath)
                }
            }
        }
        // Naming the file by the URL hash makes the same URL map to the same cache file.
        val srtFileName = MD5Utils.encode(srtUrl)
        if (srtFileName.isBlank()) return@withContext null
        val dir = CacheDirUtils.getCourseInteractCacheDir()
        val courseFolder = File(dir, courseId)
        if (!courseFolder.exists()) {
            courseFolder.mkdirs()
        }
        val srtFile = File(courseFolder, srtFileName)
        // The path is returned whether or not the download wrote it, and loadNewFile reports
        // failure for a missing file.
        if (!srtFile.exists()) {
            download(srtUrl, srtFile)
        }
        return@withContext srtFile
    }

    private suspend fun download(url: String, file: File): Any? = withContext(Dispatchers.IO) {
        return@withContext try {
            val request = Request.Builder()
                .url(url)
                .build()
            // A missing body ends the download with null and writes nothing.
            val response = OkHttpClient().newCall(request).execute()
            if (!response.isSuccessful) {
                response.close()
                return@withContext null
            }
            val responseBody = response.body ?: return@withContext null
            val fis/*输入流*/: InputStream = responseBody.byteStream() ?: return@withContext null
            fis.use { input ->
                file.outputStream().use { fos ->
                    input.copyTo(fos)
                }
            }
        } catch (e: IOException) {
            // The IOException is logged and not rethrown, so loadSrtFile continues normally.
            printErrorLog("download interaction fail: IOException  ${e.message}")
            file.delete()
        }
    }
    //endregion
}
