/*
 * Relays landscape video progress and timer events to QuesVideoUpdateRecord and syncs records on
 * destroy. parseIntent must run first, because it fills fileId and the optional entity that the
 * other methods check.
 */
package com.elrelio.logic.module.mine.constracts

import android.content.Intent
import android.os.Build
import android.os.Parcelable
import com.elrelio.common.res.constant.UploadRecordBeFrom
import com.elrelio.logic.module.question_v2.model.QuesVideoEntity
import com.elrelio.logic.module.question_v2.utils.QuesVideoUpdateRecord
import com.elrelio.logic.sys.base.BaseRCPresenter
import com.elrelio.logic.sys.record.VodRecordSync
import com.elrelio.service_lib.api.bean.MBAVideoInfo

class LandVideoPlayerPresenter(view: LandVideoPlayerView):
    BaseRCPresenter<LandVideoPlayerView>(view) {

    private var quesVideoEntity :QuesVideoEntity? =null
    /**
     * Stays empty without a fileId extra, so loadPlayInfo then builds info with an empty id.
     */
    private var fileId = ""

    private val updateRecord = QuesVideoUpdateRecord()

    fun parseIntent(intent: Intent){
        fileId = intent.getStringExtra("fileId") ?:""

        // API 33 adds the typed getParcelableExtra. Older releases use the untyped call, where the
        // safe cast turns any other type into null.
        val entity = if (Build.VERSION.SDK_INT >= 33) {
            intent.getParcelableExtra("ques_video_record", QuesVideoEntity::class.java)
        } else {
            intent.getParcelableExtra<Parcelable?>("ques_video_record") as? QuesVideoEntity
        }
        quesVideoEntity = entity
        entity?.also {
            updateRecord.initVideo(it)
        }
    }

    /**
     * This method and both timer methods do nothing when parseIntent found no entity.
     */
    fun updatePlayingProgress(progress:Int,isFinish:Boolean){
        quesVideoEntity ?: return
        updateRecord.updatePlayingProgress(progress, isFinish)
    }

    fun startPlayTimer(){
        quesVideoEntity ?: return
        updateRecord.startPlayTimer()
    }

    fun stopTimer(){
        quesVideoEntity ?: return
        updateRecord.stopTimer()
    }

    /**
     * onPlay is always sent; history percent and playable length are filled in only when an entity
     * exists.
     */
    fun loadPlayInfo(){
        MBAVideoInfo(fileId = fileId).also { mbaVideo->
            quesVideoEntity?.also { q->
                mbaVideo.historyPercent=q.getHistoryPercentPercent()
                mbaVideo.playableTimeLong= q.sectionTimeLong
            }
            viewNotify {
                onPlay(mbaVideo)
            }
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // Reset and sync run only when an entity was parsed.
        quesVideoEntity?.let {
            updateRecord.reset()
            VodRecordSync.sync(UploadRecordBeFrom.QUES_VIDEO_ANALYZE)
        }
    }
}
