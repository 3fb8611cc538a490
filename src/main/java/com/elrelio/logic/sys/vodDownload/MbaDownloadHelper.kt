/*
 * Connects stored section rows to the download machinery. Sections become download tasks that are
 * queued in the manager singleton. Player cache entries are removed on a background coroutine once
 * no section row still references their file id. At startup, rows left mid-download are first
 * paused and then queued again. All database access goes through sqlExecute, and the login check
 * gates both the resume and the size queries.
 */
package com.elrelio.logic.sys.vodDownload

import com.elneren.common.ext.copy
import com.elneren.common.util.logD
import com.elrelio.logic.config.MbaBuildConfig
import com.elrelio.logic.database_lib.RoomConstant
import com.elrelio.logic.database_lib.SectionModel
import com.elrelio.logic.database_lib.coroutine.sqlExecute
import com.elrelio.logic.sys.ProjectController
import com.elrelio.logic.sys.SessionController
import com.elrelio.logic.sys.UserController
import com.elrelio.logic.sys.db.cMbaDao
import com.elrelio.logic.sys.utils.printErrorLog
import com.tencent.rtmp.downloader.TXVodDownloadManager
import kotlinx.coroutines.CoroutineExceptionHandler
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch

object MbaDownloadHelper {

    fun addDownload(sectionModel: SectionModel) {
        // A section whose downloadState is 4 is skipped, so only sections in any other state
        // produce a task.
        if (sectionModel.downloadState != RoomConstant.DOWNLOAD_STATE_COMPLETE) {
            MbaDownloadManager.get().addDownload(createDownloadTask(sectionModel))
        }
    }

    /**
     * Carries the main and sub stream fields, the stored progress and the state into one
     * downloader, so a task starts from the values saved in the row.
     */
    private fun createDownloadTask(section: SectionModel) = MBADownloader(
        section.id,
        section.courseName,
        section.title,
        section.fileId,
        section.subFileId,
        section.srtUrl,
        section.vvtUrl,
        section.quality,
        section.subQuality,
        section.mainSign,
        section.subSign,
        section.fileLength,
        section.subFileLength,
        section.downloadProgress,
        section.subDownloadProgress,
        section.downloadState
    ).let {
        DownloadTask(it)
    }

    @Synchronized
    fun deleteMediaInfo(sectionModels: List<SectionModel>) {
        // Only one delete pass runs at a time; a new call cancels the previous job, and that job's
        // unprocessed sections are dropped.
        deleteJob?.cancel()
        // The empty handler keeps exceptions away from the default handler, while the cause still
        // reaches invokeOnCompletion below to be logged.
        deleteJob = GlobalScope.launch(Dispatchers.IO + CoroutineExceptionHandler { _, _ -> }) {
            val appId = MbaBuildConfig.vodAppId()
            val userId = UserController.userId().toString()
            val downloadMgr = TXVodDownloadManager.getInstance()
            sectionModels.forEach { sectionModel ->
                isFileIdExistOtherSection(sectionModel) {
                    // The cached entry is looked up by app id, file id, the quality matching that
                    // file and user id; a null result deletes nothing.
                    val quality = if (it == sectionModel.fileId) sectionModel.quality else sectionModel.subQuality
                    downloadMgr.getDownloadMediaInfo(appId, it, quality, userId)?.also {
                        downloadMgr.deleteDownloadMediaInfo(it)
                    }
                }
            }
        }.also {
            it.invokeOnCompletion { throwable ->
                if (throwable != null) {
                    printErrorLog(throwable)
                }
                // Runs on success, failure and cancellation alike, clearing the reference to the
                // finished job if it is still the current one.
                synchronized(this@MbaDownloadHelper) {
                    if (deleteJob === it) {
                        deleteJob = null
                    }
                }
            }
        }

    }

    private var deleteJob: Job? = null

    // Calls delete for the main and sub file ids whose section count in the database is zero
    private suspend fun isFileIdExistOtherSection(sectionModel: SectionModel, delete: (fileId: String) -> Unit) {
        if (sectionModel.fileId.isNotEmpty()) {
            val count = sqlExecute { cMbaDao.querySectionCountByMainFileId(sectionModel.fileId) }
            if (count == 0) {
                delete.invoke(sectionModel.fileId)
            }
        }
        if (sectionModel.subFileId.isNotEmpty()) {
            val count = sqlExecute { cMbaDao.querySectionCountBySubFileId(sectionModel.subFileId) }
            if (count == 0) {
                delete.invoke(sectionModel.subFileId)
            }
        }
    }

    suspend fun resetDownloadingChapter() {
        if (!SessionController.isLogin()) {
            return
        }
        // Rows are marked paused first, and only then are the rows returned by the second query
        // queued again through addDownload.
        sqlExecute(Dispatchers.IO) {
            cMbaDao.updateChapterDownloadStateToPause()
        }
        sqlExecute(Dispatchers.IO) {
            cMbaDao.queryChapterIfDownloading()
        }?.also { sectionModels ->
            sectionModels.forEach { section ->
                logD(section.toString())
                addDownload(section)
            }
        }
    }

    suspend fun fetchDownloadFileSize(): Long {
        if (!SessionController.isLogin()) {
            return 0L
        }
        // Adds up sizeSum over the current project's courses; a null query result gives 0.
        return sqlExecute(Dispatchers.IO) {
            cMbaDao.queryCourse(ProjectController.fetchProjectValue())
        }?.sumOf { it.sizeSum }
            ?: 0L
    }

    fun fetchDownloadTaskList(): List<MbaDownloadBean> {
        return MbaDownloadManager.get()
            .downloadTasks()
            .map {
                it.buildDownloadBean()
            }
            .copy()
    }


}
