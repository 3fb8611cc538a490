/*
 * Wraps the database reads and writes for one download section, always keyed by the sectionId
 * given at construction. Each method launches a coroutine on Dispatchers.Default in the class's
 * MainScope and runs its DAO call through sqlExecute, so calls return at once and separate calls
 * are not guaranteed to finish in call order. Results come back only through callbacks, which run
 * on a Default dispatcher thread rather than the main thread. The isMain flag chooses between the
 * main and sub column sets.
 */
package com.elrelio.logic.sys.vodDownload

import com.elrelio.logic.database_lib.coroutine.sqlExecute
import com.elrelio.logic.sys.db.cMbaDao
import com.elrelio.logic.sys.utils.printInfoLog
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.launch

/**
 * 数据库类
 */
class DownloadDB(private val sectionId: Int) : CoroutineScope by MainScope() {

    fun updateSectionInfoOnStart(downloadUrl: String, size: Long, playPath: String, state: Int, isMain: Boolean) {
        transaction({
            // The two checks are mutually exclusive, so exactly one of the main or sub start-info
            // updates runs per call.
            if (isMain) {
                val updateCode = cMbaDao.updateSectionInfoOnStart(sectionId, size, downloadUrl, playPath, state)
                printInfoLog("updateSectionInfoOnStart: sectionId:$sectionId playPath->$playPath updateCode:$updateCode main")
            }
            if (!isMain){
                val updateSubCode = cMbaDao.updateSectionSubInfoOnStart(sectionId, size, downloadUrl, playPath, state)
                printInfoLog("updateSectionInfoOnStart: sectionId:$sectionId playPath->$playPath updateCode:$updateSubCode sub")
            }
            isMain
        })
    }

    fun updateSectionProgress(downloadSize: Long, isMain: Boolean) {
        transaction({
            // Runs on every progress report, and each report launches a separate coroutine.
            if (isMain){
                cMbaDao.updateSectionProgress(sectionId, downloadSize)
            }
            if (!isMain){
                cMbaDao.updateSectionSubProgress(sectionId, downloadSize)
            }
            isMain
        })
    }

    /**
     * The callback runs once the update returns, whatever its result, and it runs on a Default
     * dispatcher thread.
     */
    fun updateSectionState(state: Int, callback: (() -> Unit)? = null) {
        transaction({
            cMbaDao.updateSectionState(sectionId, state)
        }, { callback?.invoke() })
    }

    fun updateDownloadFinish() {
        transaction({
            cMbaDao.updateSectionDownloadFinish(sectionId)
            cMbaDao.querySectionById(sectionId).firstOrNull()?.let { cMbaDao.insertCourse(cMbaDao.countFinished(cMbaDao.queryCourseById(it.courseId))) }
        })
    }

    /**
     * 下载完成
     */
    fun updateMainOrSubDownloadFinish(isMain: Boolean, callback: () -> Unit) {
        transaction({
            if (isMain) {
                cMbaDao.updateMainDownloadFinish(sectionId)
            }
            if (!isMain) {
                cMbaDao.updateSubDownloadFinish(sectionId)
            }
            isMain
        }, { callback() })
    }

    fun updateSectionSrtPath(srtPath: String) {
        transaction({
            cMbaDao.updateSectionSrtPath(sectionId, srtPath)
        })
    }

    fun updateSectionVvtPath(srtPath: String) {
        transaction({
            cMbaDao.updateSectionVvtPath(sectionId, srtPath)
        })
    }

    fun updateSectionMainSign(signStr: String) {
        transaction({
            cMbaDao.updateSectionMainSign(sectionId, signStr)
        })
    }

    fun updateSectionSubSign(signStr: String) {
        transaction({
            cMbaDao.updateSectionSubSign(sectionId, signStr)
        })
    }

    /**
     * 判断 fileId 是否有章节关联
     */
    fun isFileIdExistOtherSection(fileId: String, isMain: Boolean, callback: (isExist: Boolean) -> Unit) = launch(Dispatchers.Default) {
        // An empty fileId answers false at once, without querying the database.
        if (fileId.isEmpty().not()) {
            // When isMain is false, the count comes from sections sharing the sub file id;
            // otherwise it comes from sections sharing the main file id.
            val count = if (isMain.not()) {
                sqlExecute { cMbaDao.querySectionCountBySubFileId(fileId) }
            } else {
                sqlExecute { cMbaDao.querySectionCountByMainFileId(fileId) }
            }
            // A null count is treated as no match. For example, a count of 0 gives false, and a
            // count of 2 gives true.
            if (count != null && count > 0) {
                callback(true)
            } else {
                callback(false)
            }
        } else {
            callback(false)
        }
    }


    fun deleteSection(callback: (Boolean) -> Unit) = launch(Dispatchers.Default) {
        val sqlSection = sqlExecute { cMbaDao.querySectionById(sectionId) }
        // When no row exists for sectionId, the coroutine ends and the callback is never invoked.
        if (sqlSection.isNullOrEmpty()) {
            return@launch
        }
        val deleteSection = sqlExecute { cMbaDao.deleteSection(sectionId) }
        // The callback receives true only when the delete reports at least one affected row.
        if (deleteSection != null && deleteSection > 0) {
            callback(true)
        } else {
            callback(false)
        }
    }

    /**
     * Hands the possibly-null result of sqlExecute to the optional callback on the same Default
     * dispatcher coroutine.
     */
    private fun <T> transaction(sql: suspend () -> T, callback: ((T?) -> Unit)? = null) = launch(Dispatchers.Default) {
        val result = sqlExecute(sql = sql)
        callback?.invoke(result)
    }


}
