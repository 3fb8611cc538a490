/*
 * Drives an interactive live classroom screen: it loads the section details, hands a room
 * configuration to the view, and sends sign-in, start-live and evaluation requests. A clock
 * created in onCreate ticks progress updates into the live play record for the loaded section.
 * startTimer inserts that record first and starts the clock only in the insert callback. Every
 * record call is skipped while section is null, so the section must be fetched before timing does
 * anything. uploadRecord destroys the clock before syncing records.
 */
package com.elrelio.logic.module.roomkit.page

import android.os.Bundle

import com.elneren.common.util.TimerClock
import com.elneren.common.util.toastShort
import com.elrelio.common.res.constant.UploadRecordBeFrom
import com.elrelio.logic.R
import com.elrelio.logic.sys.SessionController
import com.elrelio.logic.sys.base.BaseRCPresenter
import com.elrelio.logic.sys.http.ApiCache
import com.elrelio.logic.sys.record.PlayRecorder
import com.elrelio.logic.sys.record.VodRecordSync
import com.elrelio.service_lib.api.bean.EvaluateModel
import com.elrelio.service_lib.api.bean.LiveSection
import com.elrelio.service_lib.client.ApiClient
import com.elrelio.logic.module.roomkit.common.ICRRoomConfig

class InteractClassRoomPresenter(view: InteractClassRoomView) :
        BaseRCPresenter<InteractClassRoomView>(view) {

    var sectionId: String = ""
    var lastMsg: String? = ""
    private var timerClock: TimerClock? = null

    private var section: LiveSection? = null

    override fun onCreate(extra: Bundle?) {
        super.onCreate(extra)
        timerClock = TimerClock().apply {
            onTick = { updateRecord() }
        }
    }

    fun startTimer() {
        // Returns unless the clock exists and reports stopped, so a running clock is never
        // restarted; before onCreate the clock is null and nothing happens.
        if (timerClock?.isStop != true) return
        section?.let { PlayRecorder.insertLiveRecord(it) { timerClock?.start() } }
    }

    fun stopTimer() {
        timerClock?.run { stop() }
    }

    private fun destroyTimer() {
        timerClock?.run { destroy() }
    }

    private fun updateRecord() {
        section?.let {
            // Falls back to zero if the clock is gone.
            val time = timerClock?.time() ?: 0
            // Progress is written only for a logged-in user; ticks while logged out change
            // nothing.
            if (SessionController.isLogin()) {
                PlayRecorder.updateLiveRecordProgress(it, time) { resetTimer() }
            }
        }
    }

    private fun resetTimer() {
        timerClock?.reset()
    }

    /**
     * 同步学习记录
     */
    fun syncRecord(e: UploadRecordBeFrom) {
        VodRecordSync.sync(e)
    }

    fun uploadRecord() {
        // Destroying the clock first stops any further ticks from writing progress while or after
        // records are synced.
        destroyTimer()
        syncRecord(UploadRecordBeFrom.ICR_LIVE)
    }

    var isMicrophoneDisableForAllUser = false

    fun onAllUserMicrophoneDisable(isMicrophoneDisableForAllUser: Boolean) {
        // Kept so other code can read the current mute-all state; the toast tells the user which
        // way the teacher switched it.
        this.isMicrophoneDisableForAllUser = isMicrophoneDisableForAllUser
        if (isMicrophoneDisableForAllUser) {
            toastShort(R.string.com_icr_all_teacher_open_all_user_mute)
        } else {
            toastShort(R.string.com_icr_all_teacher_close_all_user_mute)
        }
    }

    /**
     * 发送签到信息
     */
    fun icrRoomSignIn() {
        request({
            ApiClient.retrofit().icrSignIn(
                    mapOf(
                            "sectionId" to sectionId
                    )
            )
        }, {})
    }

    fun icrStartLiveStudent() {
        request({
            ApiClient.retrofit().icrStartLiveStudent(
                    mapOf(
                            "sectionId" to sectionId,
                            "liveType" to "2"
                    )
            )
        }, {})
    }

    /**
     * 查询课程详情
     */
    fun fetchSectionDetail() {
        // On success the stored section enables the record calls, liveRoomId goes to the config
        // both as text and as its raw value, and a null role list becomes empty; a null error
        // message is passed on as an empty string.
        request({
            ApiClient.retrofit().sectionDetail(
                    sectionId
            )
        }, success = {
            section = it.data
            viewNotify {
                provideRoomConfig(
                        ICRRoomConfig(
                                it.data.liveRoomId.toString(),
                                it.data.liveGroupId,
                                it.data.title,
                                it.data.liveRoleList ?: arrayListOf(),
                                it.data.liveRoomId
                        )
                )
            }
        }, error = {
            viewNotify {
                enterLiveError(it.message ?: "")
            }
        })
    }

    fun evaluateAdd(label: String, score: Int) {
         // sectionId must be numeric here, since it is converted with toInt.
         if (sectionId.isNotEmpty()) {
             request({
                 ApiClient.retrofit().evaluateAdd(EvaluateModel(label, score, sectionId.toInt()))
             }, success = {
                 toastShort(R.string.evaluate_yet_commit)
             }, loading = false)
         }
    }

    fun getEvaluateLabels() {
        // Labels may come from the cache or the network; either way they are handed to the view.
        cacheOrNet(ApiCache.COURSE_EVALUATE_LABEL(2), { resp ->
            viewNotify {
                provideEvaluateLabels(resp.data)
            }
        })
    }
}
