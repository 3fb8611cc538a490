/*
 * Uploads locally stored video play records to the server in batches while the user is logged in.
 * Each intent handled on the worker thread calls syncRecord, which queries records through
 * CMbaRepos, uploads those with positive watch time, deletes the queried batch in a transaction
 * and calls itself again while records remain. The isReqeusting flag keeps only one batch in
 * flight. On API 26 and above the service runs in the foreground with the sync notification.
 */
package com.elrelio.logic.sys.sync

import android.app.IntentService
import android.content.Intent
import android.os.Build
import com.elneren.common.util.logD
import com.elrelio.common.res.constant.BusEvent
import com.elrelio.logic.database_lib.coroutine.CMbaRepos
import com.elrelio.logic.sys.SessionController
import com.elrelio.logic.sys.db.cMbaDao
import com.elrelio.logic.sys.http.HttpRequest
import com.elrelio.logic.sys.utils.HistorySyncNotificationCreator
import com.elrelio.service_lib.api.bean.VideoProgressReq
import com.elrelio.service_lib.client.ApiClient
import org.simple.eventbus.EventBus

class VodHistorySyncService : IntentService("HistorySyncService") {

    private lateinit var httpRequest: HttpRequest
    /**
     * Set when a batch starts; cleared when no records remain or by the upload success or error callbacks.
     */
    var isReqeusting = false

    override fun onCreate() {
        super.onCreate()
        logD("onCreate")
        startForeground()
        httpRequest = HttpRequest.create()
    }

    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        logD("onStartCommand")
        startForeground()
        return super.onStartCommand(intent, flags, startId)
    }

    override fun onHandleIntent(intent: Intent?) {
        logD("start sync play record")
        if (!SessionController.isLogin()) {
            return
        }
        syncRecord()
    }

    private fun startForeground(){
        // Below API 26 the service is not put in the foreground.
        if (Build.VERSION.SDK_INT >= 26) {
            logD("startForeground")
            startForeground(
                1,
                HistorySyncNotificationCreator(this).create()
            )
        }
    }

    @Synchronized
    internal fun syncRecord(){
        // A call made while a batch is in flight returns without queueing another sync.
        if(isReqeusting) return
        isReqeusting = true
        CMbaRepos.query(
            { cMbaDao.queryLastPlayRecord() }
        ) { recordList ->
            if(recordList.isEmpty()){
                logD("all play record synced")
                isReqeusting = false
            }else{
                val list = mutableListOf<VideoProgressReq>()
                // only records that were actually watched are uploaded
                recordList.filter { it.watchTime >0 }.map {
                    VideoProgressReq(chapterId = it.chapterId,courseId = it.courseId, sectionId = it.sectionId ,isFinish = it.isFinish, playPercent = it.playPercent, status = it.status, timeLong =it.watchTime, uploadTime = it.createTime, taskId = it.taskId)
                }.apply {
                    list.addAll(this)
                }
                httpRequest.request ({
                    ApiClient.retrofit()
                        .batchUploadPlayProgress(HashMap<String,List<VideoProgressReq>>().apply {
                            put("list",list.checkEqual())
                        })
                },{
                    setOnSuccess {
                        logD("batch upload play record success")
                        // remove the uploaded batch and continue while records remain
                        CMbaRepos.transaction({
                            // Deletes every queried record, including those with zero watch time
                            // that were filtered out of the upload, so they are never sent.
                            cMbaDao.deletePlayRecord(recordList)
                            if(cMbaDao.countPlayRecord() >0){
                                // Repeats the query-upload-delete cycle for the next batch of
                                // records.
                                syncRecord()
                            }else{
                                logD("all play record synced after batch upload")
                                EventBus.getDefault().post(BusEvent(BusEvent.EVENT_COURSE_RECORD_UPDATE,null))
                            }
                        })
                        isReqeusting = false
                    }
                    setOnError {
                        isReqeusting = false
                    }
                })
            }

        }
    }

    // drops duplicate progress entries
    private fun List<VideoProgressReq>.checkEqual() :List<VideoProgressReq>{
        // Duplicates are judged by VideoProgressReq equality, and the HashSet does not keep the
        // original order; for example, three entries of which two are equal give two entries in
        // any order.
        val set = HashSet<VideoProgressReq>()
        set.addAll(this)
        return  set.toList()
    }

}
