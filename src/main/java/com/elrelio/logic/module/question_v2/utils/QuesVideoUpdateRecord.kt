/*
 * Reports a question video's playback progress to PlayRecorder while a session is logged in. An
 * initVideo call sets the video entity; startPlayTimer runs a TimerClock and inserts a record;
 * updatePlayingProgress sends progress plus the clock's elapsed time.
 */
package com.elrelio.logic.module.question_v2.utils

import com.elneren.common.util.TimerClock
import com.elrelio.logic.module.question_v2.model.QuesVideoEntity
import com.elrelio.logic.sys.SessionController
import com.elrelio.logic.sys.record.PlayRecorder
import com.elrelio.service_lib.api.bean.QuesVideo

class QuesVideoUpdateRecord() {

    private var playerTimer: TimerClock? = null
    private var quesVideoEntity: QuesVideoEntity? = null

    fun initVideo(quesVideoEntity: QuesVideoEntity) {
        this.quesVideoEntity = quesVideoEntity
    }

    fun initVideo(videoData: QuesVideo) {
        // The video starts unfinished; only updatePlayingProgress can mark it finished.
        this.quesVideoEntity = QuesVideoEntity(
            videoData.courseId,
            videoData.chapterId,
            videoData.sectionId,
            false,
            videoData.timeLong
        )
    }

    fun updatePlayingProgress(progress: Int, isFinish: Boolean) {
        // Nothing is sent before initVideo or when logged out; without a timer the elapsed time
        // sent is 0.
        if (SessionController.isLogin() && this.quesVideoEntity != null) {
            // The finish flag only goes from false to true; a later false never clears it.
            if (this.quesVideoEntity!!.isFinish.not() && isFinish) {
                this.quesVideoEntity!!.isFinish = true
            }

            // The timer is reset once the recorder has taken the elapsed time.
            PlayRecorder.updateVodRecordProgress(this.quesVideoEntity!!, progress, playerTimer?.time() ?: 0) {
                playerTimer?.reset()
            }
        }
    }

    fun startPlayTimer() {
        if (playerTimer == null) {
            playerTimer = TimerClock()
        }

        // A record is inserted only when the clock was stopped, so repeated calls while running
        // insert none.
        if (playerTimer?.isStop == true) {
            playerTimer?.start()
            if (this.quesVideoEntity != null) {
                PlayRecorder.insertVodRecord(this.quesVideoEntity!!)
            }
        }
    }

    fun stopTimer() {
        playerTimer?.stop()
    }

    fun reset() {
        playerTimer?.reset()
    }

}
