/*
 * Writes play rows (Room table play_record) while a video, a question video or a live class plays:
 * an insert when the play timer starts, then each progress report stores the section's current
 * percent and finish flag and adds the time watched since the last report (the callers' TimerClock
 * counts milliseconds; rows keep seconds, as timeLong is uploaded). VodRecordSync later
 * uploads the rows with watch time and deletes them; a report for a section whose row is already
 * uploaded starts a new row. Database work runs on one background thread, in the order the calls came
 * (a report never reads a row another report is still writing). An insert's onDone runs on the main thread
 * once the row is written; a report's runs at once, when its time is taken, as it restarts the caller's timer.
 */
package com.elrelio.logic.sys.record

import com.elrelio.logic.database_lib.PlayRecordModel
import com.elrelio.logic.database_lib.SectionModel
import com.elrelio.logic.database_lib.coroutine.sqlExecute
import com.elrelio.logic.module.question_v2.model.QuesVideoEntity
import com.elrelio.logic.sys.db.cMbaDao
import com.elrelio.logic.sys.sync.createLivePlayRecord
import com.elrelio.logic.sys.sync.createVodPlayRecord
import com.elrelio.logic.sys.sync.playPercent
import com.elrelio.service_lib.api.bean.LiveSection
import com.elrelio.service_lib.api.bean.Section
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.asCoroutineDispatcher
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import java.util.concurrent.Executors
import kotlin.coroutines.CoroutineContext

object PlayRecorder : CoroutineScope {

    /** The rows' thread; VodRecordSync takes its batch on it, after the reports queued before. */
    internal val rows = Executors.newSingleThreadExecutor().asCoroutineDispatcher()

    override val coroutineContext: CoroutineContext = rows + SupervisorJob()

    fun insertVodRecord(isLive: Boolean, section: Section) {
        insert(section.createVodPlayRecord(false).liveIf(isLive))
    }

    fun insertVodRecord(sectionModel: SectionModel) {
        insert(sectionModel.createVodPlayRecord())
    }

    fun insertVodRecord(entity: QuesVideoEntity) {
        insert(entity.createVodPlayRecord())
    }

    fun insertLiveRecord(section: LiveSection, onDone: () -> Unit) {
        insert(section.createLivePlayRecord(), onDone)
    }

    fun updateVodRecordProgress(isLive: Boolean, record: Section, readTime: Int, onDone: () -> Unit) {
        update({ record.createVodPlayRecord(false).liveIf(isLive) }, readTime, onDone) {
            it.playPercent = record.playPercent
            it.isFinish = record.videoRecord?.isFinish ?: false
        }
    }

    fun updateVodRecordProgress(sectionModel: SectionModel, readTime: Int, onDone: () -> Unit) {
        val current = sectionModel.createVodPlayRecord()
        update({ current }, readTime, onDone) {
            it.playPercent = current.playPercent
            it.isFinish = current.isFinish
        }
    }

    fun updateVodRecordProgress(entity: QuesVideoEntity, progress: Int, readTime: Int, onDone: () -> Unit) {
        update({ entity.createVodPlayRecord() }, readTime, onDone) {
            it.playPercent = entity.getPlayPercent(progress)
            it.isFinish = entity.isFinish
        }
    }

    fun updateLiveRecordProgress(section: LiveSection, readTime: Int, onDone: () -> Unit) {
        update({ section.createLivePlayRecord() }, readTime, onDone) {}
    }

    private fun PlayRecordModel.liveIf(isLive: Boolean) = apply {
        if (isLive) status = PlayRecordModel.STATUS_LIVE
    }

    private fun insert(model: PlayRecordModel, onDone: (() -> Unit)? = null) {
        launch {
            sqlExecute(rows) { cMbaDao.insertPlayRecord(model) }
            withContext(Dispatchers.Main) { onDone?.invoke() }
        }
    }

    /**
     * Adds readTime (milliseconds, rounded to whole seconds) to the section's newest row; without a
     * row (none inserted yet, or already uploaded) a new one is built carrying it.
     */
    private fun update(
        build: () -> PlayRecordModel,
        readTime: Int,
        onDone: () -> Unit,
        fill: (PlayRecordModel) -> Unit
    ) {
        val seconds = (readTime + 500) / 1000
        // the time is taken: the caller's timer restarts now, so that no tick falls between the two
        onDone()
        launch {
            sqlExecute(rows) {
                val model = build()
                val last: PlayRecordModel? = cMbaDao.queryLastPlayRecord(model.sectionId)
                if (last == null) {
                    model.watchTime = seconds
                    fill(model)
                    cMbaDao.insertPlayRecord(model)
                } else {
                    last.watchTime += seconds
                    fill(last)
                    cMbaDao.updatePlayRecord(last)
                }
            }
        }
    }
}
