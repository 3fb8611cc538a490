/*
 * Uploads stored play-progress records to the server in batches and deletes them locally once the
 * server accepts them. sync starts the work on an IO coroutine scope, and a shared mutex lets only
 * one run proceed at a time. Each pass loads a batch, gives missing task ids a value and saves
 * them, then builds requests from records with positive watch time and posts them in one call.
 * After a successful post it deletes the batch and repeats while records remain.
 */
package com.elrelio.logic.sys.record

import com.elneren.common.util.TimeUtils
import com.elrelio.common.res.constant.BusEvent
import com.elrelio.common.res.constant.UploadRecordBeFrom
import com.elrelio.logic.database_lib.PlayRecordModel
import com.elrelio.logic.sys.db.cMbaDao
import com.elrelio.logic.sys.http.ApiCode
import com.elrelio.logic.sys.utils.printErrorLog
import com.elrelio.logic.sys.utils.printInfoLog
import com.elrelio.logic.sys.utils.serverTime
import com.elrelio.service_lib.api.bean.VideoProgressReq
import com.elrelio.service_lib.client.ApiClient
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.withContext
import org.simple.eventbus.EventBus

object VodRecordSync {

    val mutex = Mutex()

    /**
     * Each sync call overwrites this callback, so a run still in progress reports to the newest
     * caller's callback.
     */
    private var onUploadFinish: ((Boolean) -> Unit)? = null

    private val job = CoroutineScope(Dispatchers.IO)

    /**
     * Server time in seconds, taken at the start of every pass, including recursive ones.
     */
    private var currentTime = 0L


    fun sync(enum: UploadRecordBeFrom, onCallBack: ((Boolean) -> Unit)? = null) {
        printInfoLog("upload record be from: ${enum.string}")
        onUploadFinish = onCallBack
        job.launch {
            // lock suspends rather than blocks, so later sync calls wait their turn on IO threads.
            mutex.lock()
            syncRecord()
            mutex.unlock()
        }
    }


    private suspend fun syncRecord() {
        try {
            currentTime = serverTime() / 1000
            printInfoLog("start sync vod record")
            // after the reports already queued: a finished section's last report is in its row
            val list = withContext(PlayRecorder.rows) { cMbaDao.queryLastPlayRecord() }
            printErrorLog(list.size.toString())
            if (list.isEmpty()) {
                printErrorLog("all play record synced")
                onUploadFinish?.invoke(false)
                return
            }
            // A record without a task id gets the current server time in milliseconds as its id,
            // and the update below stores it before the upload.
            list.forEach {
                if (it.taskId.isEmpty()) {
                    it.taskId = serverTime().toString()
                }
            }
            cMbaDao.updatePlayRecord(list)
            val req = arrayListOf<VideoProgressReq>()
            // Records with zero watch time are left out of the request, but they are still deleted
            // below once the upload succeeds.
            list.filter { it.watchTime.toInt() > 0 }.forEach {
                req.add(buildReq(it))
            }
            val unique = checkEqual(req)
            req.clear()
            req.addAll(unique)
            if (req.isEmpty()) {
                onUploadFinish?.invoke(false)
                return
            }
            // skip the upload while the newest record is not older than the server time
            val lastUploadTime = TimeUtils.string2Millis(req.last().uploadTime) / 1000
            if (lastUploadTime >= currentTime) {
                printErrorLog("$lastUploadTime $currentTime")
                onUploadFinish?.invoke(false)
                return
            }
            val resp = ApiClient.retrofit().batchUploadPlayProgress(hashMapOf("list" to req))
            if (resp.code != ApiCode.SUCCESS) {
                printErrorLog("upload record err ${resp.message}")
                onUploadFinish?.invoke(false)
                return
            }
            printInfoLog("upload success")
            cMbaDao.deletePlayRecord(list)
            if (cMbaDao.countPlayRecord() > 0) {
                printInfoLog("have more record, start upload again")
                // Recursing fetches the next batch, so the callback fires with true only after the
                // table is empty.
                syncRecord()
            } else {
                printInfoLog("all record upload")
                EventBus.getDefault().post(BusEvent(BusEvent.EVENT_COURSE_RECORD_UPDATE, null))
                onUploadFinish?.invoke(true)
            }
        } catch (e: Exception) {
            onUploadFinish?.invoke(false)
            e.printErrorLog()
        }
    }


    /**
     * watchTime maps to timeLong and createTime maps to uploadTime; the other fields copy across by
     * name.
     */
    private fun buildReq(model: PlayRecordModel): VideoProgressReq {
        return VideoProgressReq(
            chapterId = model.chapterId,
            courseId = model.courseId,
            sectionId = model.sectionId,
            isFinish = model.isFinish,
            playPercent = model.playPercent,
            status = model.status,
            timeLong = model.watchTime,
            uploadTime = model.createTime,
            taskId = model.taskId
        )
    }

    /**
     * Duplicate requests collapse by VideoProgressReq equality; the first of each stays, in input
     * order.
     */
    private fun checkEqual(list: List<VideoProgressReq>): List<VideoProgressReq> {
        val cache = linkedSetOf<VideoProgressReq>()
        cache.addAll(list)
        return cache.toList()
    }


}
