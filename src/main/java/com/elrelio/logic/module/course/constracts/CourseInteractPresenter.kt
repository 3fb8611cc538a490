/*
 * Loads a timeline of interaction entries for a course section and tells the view which entries
 * have been reached as playback moves. prepare() resets the state and finds the file, preferring a
 * database path whose stored URL matches and otherwise an MD5-named cache file that it downloads
 * on demand. It then decodes the file into data and can replay a saved position. loadOnProgress()
 * maps a position in milliseconds to the last entry already reached. loadToIndex() turns that move
 * into reset, remove or append notifications for the view, and both jobs clear their own field
 * when they complete.
 */
package com.elrelio.logic.module.course.constracts

import com.elneren.common.util.FileUtils
import com.elneren.common.util.MD5Utils
import com.elneren.common.util.logD
import com.elrelio.logic.module.course.model.InteractSrtEntity
import com.elrelio.logic.module.course.utils.CourseInteractSrtDecoder
import com.elrelio.logic.sys.base.BaseRCPresenter
import com.elrelio.logic.sys.db.cMbaDao
import com.elrelio.logic.sys.utils.CacheDirUtils
import com.elrelio.logic.sys.utils.printErrorLog
import java.io.File
import java.io.FileInputStream
import java.io.FileOutputStream
import java.io.IOException
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import okhttp3.OkHttpClient
import okhttp3.Request

/**
 * 1、加载文件
 */
class CourseInteractPresenter(view: CourseInteractView) : BaseRCPresenter<CourseInteractView>(view) {
    private val decoder = CourseInteractSrtDecoder()
    private val data = ArrayList<InteractSrtEntity>()
    /**
     * Index of the last entry already given to the view; -1 means none.
     */
    private var currIndex: Int = -1
    private var srtUrl: String? = null
    private var loadOnProgressJob: Job? = null
    private var prepareJob: Job? = null
    var courseId: String? = null
    var sectionId: String? = null
    /**
     * Position in milliseconds to apply once decoding finishes; 0 or less skips it.
     */
    private var progressOnLoaded = 0

    override fun onDestroy() {
        super.onDestroy()
    }

    fun prepare(sectionId: Int, srtUrl: String?, ms: Int) {
        this.srtUrl = srtUrl
        progressOnLoaded = ms

        // Cancelling both jobs first keeps an older load from adding to data after it has been
        // cleared here.
        prepareJob?.cancel()
        loadOnProgressJob?.cancel()

        prepareJob = httpRequest.launch {
            // 清空
            data.clear()
            // Going to -1 makes the view drop everything it holds; if currIndex is already -1, no
            // notification is sent.
            loadToIndex(-1)
            viewNotify { prepareLoading() }

            val file = loadSrtFile(sectionId)
            if (file == null || !file.exists()) {
                viewNotify { prepareEmpty() }
                return@launch
            }

            // 加载字幕信息
            val result = decodeSrtFile(file)
            data.addAll(result)
            if (data.isNotEmpty()) {
                viewNotify { prepareSuccess() }
                if (progressOnLoaded > 0) {
                    loadOnProgress(progressOnLoaded)
                }
            } else {
                viewNotify { prepareEmpty() }
            }
        }.also { job ->
            job.invokeOnCompletion { if (prepareJob === job) prepareJob = null }
        }
    }

    fun loadOnProgress(ms: Int) {
        // A call made while an earlier lookup is still running is dropped, not queued, so only one
        // lookup runs at a time.
        if (loadOnProgressJob != null) {
            return
        }
        loadOnProgressJob = httpRequest.launch {
            // Empty data gives -1, which clears the view.
            val index = if (data.isEmpty()) -1 else findIndexOnProgress(ms)
            loadToIndex(index)
        }.also {
            it.invokeOnCompletion { loadOnProgressJob = null }
        }
    }

    private fun loadToIndex(index: Int) {
        val lastIndex = currIndex
        if (currIndex == index) {
            return
        }
        currIndex = index
        logD(index)
        when {
            currIndex == -1 -> {
                viewNotify { provideNewData(ArrayList()) }
            }

            // Moving back from 5 to 2 asks the view to remove 3 items from its end.
            currIndex < lastIndex -> {
                viewNotify { provideRemoveData(lastIndex - currIndex) }
            }

            else -> {
                // Moving from 2 to 5 appends entries 3, 4 and 5; moving from -1 to 0 appends entry
                // 0 only.
                viewNotify { provideAppendData(splitNewData((lastIndex + 1)..currIndex)) }
            }
        }
    }

    private fun splitNewData(indexRange: IntRange): List<InteractSrtEntity> {
        val result = ArrayList<InteractSrtEntity>()
        for (index in indexRange) {
            result.add(data[index])
        }
        return result
    }

    private suspend fun findIndexOnProgress(progress: Int): Int {
        return withContext(Dispatchers.Default) {
            // Entries are scanned as if sorted by time, so searching forward or backward from the
            // current entry keeps small moves short and still finds the last entry at or before
            // progress.
            if (currIndex in (0..data.lastIndex)) {
                if (progress >= data[currIndex].time) {
                    findToEnd(progress, currIndex)
                } else {
                    findToStart(progress, currIndex)
                }
            } else {
                findToEnd(progress, 0)
            }
        }
    }

    /**
     * Walks forward while entries start at or before progress and returns the last such index, or
     * -1 if the first checked entry is already later; with times 0, 1000 and 2000 and a progress
     * of 1500 from index 0, it returns 1.
     */
    private fun findToEnd(progress: Int, index: Int): Int {
        var result = -1
        var findIndex = index
        while (findIndex < data.size) {
            if (data[findIndex].time <= progress) {
                result = findIndex
                findIndex++
            } else {
                break
            }
        }
        return result
    }

    /**
     * Walks backward from index and returns the first entry not later than progress, or -1 if
     * every entry down to 0 is later.
     */
    private fun findToStart(progress: Int, index: Int): Int {
        var findIndex = index
        while (findIndex > -1) {
            if (data[findIndex].time <= progress) {
                logD(progress)
                logD(findIndex)
                return findIndex
            }
            findIndex--
        }
        return -1
    }

    private suspend fun decodeSrtFile(srtFile: File) = withContext(Dispatchers.IO) {
        decoder.decode(FileInputStream(srtFile))
    }

    private suspend fun loadSrtFile(section: Int): File? = withContext(Dispatchers.IO) {
        if (courseId.isNullOrBlank()) {
            return@withContext null
        }
        if (srtUrl.isNullOrBlank()) {
            return@withContext null
        }

        // 优先从数据库中查找
        val dataList = cMbaDao.querySectionById(section)
        if (dataList.isNotEmpty()) {
            val info = dataList[0]
            // A stored path is reused only if it is set, was saved for the same URL and its file
            // still exists.
            if (info.srtPath.isNotEmpty()
                && info.srtUrl == srtUrl
                && FileUtils.isFileExists(info.srtPath)
            ) {
                return@withContext File(info.srtPath)
            }
        }

        // Naming the file by the URL's hash maps the same URL to the same file inside the course's
        // cache folder.
        val fileName = MD5Utils.encode(srtUrl!!)
        if (fileName.isBlank()) {
            return@withContext null
        }
        val cacheDir = File(CacheDirUtils.getCourseInteractCacheDir(), courseId!!)
        if (!cacheDir.exists()) {
            cacheDir.mkdirs()
        }
        val saveFile = File(cacheDir, fileName)
        // A file that already exists is returned as it is, with no download.
        if (!saveFile.exists()) {
            download(srtUrl!!, saveFile)
        }
        return@withContext saveFile
    }

    /**
     * IOExceptions are logged and the partial file is deleted, and an error status writes nothing,
     * so loadSrtFile still returns saveFile and prepare sees a missing file and reports empty.
     */
    private suspend fun download(url: String, file: File) = withContext(Dispatchers.IO) {
        try {
            val request = Request.Builder().url(url).build()
            OkHttpClient().newCall(request).execute().use { response ->
                if (response.isSuccessful) {
                    response.body?.byteStream()?.use { inStream ->
                        FileOutputStream(file).use { outStream ->
                            inStream.copyTo(outStream)
                        }
                    }
                }
            }
        } catch (e: IOException) {
            file.delete()
            printErrorLog("download interaction fail: IOException  ${e.message}")
        }
    }
}
