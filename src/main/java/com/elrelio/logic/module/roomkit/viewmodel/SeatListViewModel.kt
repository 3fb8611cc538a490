/*
 * Keeps a row of seat views in sync with the room's users, one ICRSeatView per user, tagged with
 * that user's id. Engine events arrive in onEngineEvent, which hands each one to a handler. The
 * handlers find seats by tag, create and place them through checkSeatViewOfExistAddContainer, and
 * bind either the local video or a low-stream remote video. The container's children are the only
 * state kept, so every lookup reads the layout. Subscriptions begin in onAttached and end in
 * onDetached. The teacher gets a seat only while the live mode is not camera.
 */
package com.elrelio.logic.module.roomkit.viewmodel

import android.widget.LinearLayout
import com.elneren.common.util.logD
import com.elrelio.logic.module.roomkit.common.EngineState
import com.elrelio.logic.module.roomkit.common.ICRUserInfo
import com.elrelio.logic.module.roomkit.engine.EngineEventParams
import com.elrelio.logic.module.roomkit.engine.ICREngineEvent
import com.elrelio.logic.module.roomkit.engine.ICRLiveMode
import com.elrelio.logic.module.roomkit.engine.ICRRoomUIEventResponder
import com.elrelio.logic.module.roomkit.view.ICRSeatView
import com.tencent.cloud.tuikit.engine.room.TUIRoomDefine

class SeatListViewModel(private val seatContainer: LinearLayout) : BasicsViewModel(),
    ICRRoomUIEventResponder {

    /**
     * Only these events reach onEngineEvent. The same array is passed when subscribing and when
     * unsubscribing, so the two stay matched.
     */
    private val needSubscribeEvent = arrayOf(
        ICREngineEvent.FIRST_FETCH_INFO,
        ICREngineEvent.LIVE_MODE_CHANGE,
        ICREngineEvent.USER_VIDEO_STATE_CHANGE,
        ICREngineEvent.USER_ENTER_ROOM,
        ICREngineEvent.USER_LEAVE_ROOM,
        ICREngineEvent.USER_VOLUME_CHANGE,
        ICREngineEvent.USER_AUDIO_STATE_CHANGE,
        ICREngineEvent.ALL_USER_MICROPHONE_DISABLE
    )

    /**
     * Every remote seat plays the low camera stream, including when playback starts from a
     * video-state change.
     */
    private val cameraLowType = TUIRoomDefine.VideoStreamType.CAMERA_STREAM_LOW

    override fun onAttached() {
        controllerCenter.subscribeEngine(*needSubscribeEvent, responder = this)
        controllerCenter.subscribeRoomUIEvent(this)
    }

    override fun onDetached() {
        // Views are cleared before the subscriptions are dropped.
        seatContainer.removeAllViews()
        controllerCenter.unSubscribeEngine(*needSubscribeEvent, responder = this)
        controllerCenter.unSubscribeRoomUIEvent(this)
    }

    override fun onRoomUIEvent(uiEvent: String, engineState: EngineState) {

    }

    override fun onEngineEvent(event: ICREngineEvent, params: EngineEventParams?) {
        when (event) {
            ICREngineEvent.FIRST_FETCH_INFO -> {
                params ?: return
                // Each user in the first snapshot goes through the same placement rules as a user
                // who enters later.
                params.userList?.forEach {
                    addSeatViewInContainer(params.liveMode, it, "FIRST_FETCH_INFO")
                }
            }

            ICREngineEvent.USER_VOLUME_CHANGE -> {
                handlerVolumeChange(params)
            }

            ICREngineEvent.USER_ENTER_ROOM -> {
                handlerStudentEnterRoom(params)
            }

            ICREngineEvent.USER_LEAVE_ROOM -> {
                handlerStudentLeaveRoom(params)
            }

            ICREngineEvent.USER_AUDIO_STATE_CHANGE -> {
                handleStudentAudioChange(params)
            }

            ICREngineEvent.USER_VIDEO_STATE_CHANGE -> {
                handleStudentVideoChange(params)
            }

            ICREngineEvent.ALL_USER_MICROPHONE_DISABLE -> {
                handleStudentAudioDisable(params)
            }

            ICREngineEvent.LIVE_MODE_CHANGE -> {
                handleLiveModelChange(params)
            }

            else -> {}
        }
    }

    private fun handlerVolumeChange(params: EngineEventParams?) {
        params ?: return
        // ext carries (userId, volume 0..100); progress is the inverted fraction
        (params.ext as? Pair<*, *>)?.let {
            // For example, a volume of 30 gives a progress of 1 - 0.3 = 0.7. The casts throw if
            // ext holds a different pair type.
            findSeatViewByUserId(it.first as String)
                ?.updateMicrophoneProgress(1 - (it.second as Number).toFloat() / 100f)
        }
    }

    private fun handlerStudentLeaveRoom(params: EngineEventParams?) {
        params ?: return
        (params.ext as? String)?.let {
            // Here ext is just the leaving user's id. A user with no seat is ignored.
            findSeatViewByUserId(it)?.let { view ->
                seatContainer.removeView(view)
            }
        }
    }

    private fun handlerStudentEnterRoom(params: EngineEventParams?) {
        params ?: return
        (params.ext as? ICRUserInfo)?.let {
            // An existing seat is removed first, so a user who re-enters always gets a fresh view
            // and has its video bound again.
            findSeatViewByUserId(it.userId)?.let { view ->
                seatContainer.removeView(view)
            }
            addSeatViewInContainer(params.liveMode, it, "Enter_Room")
        }
    }

    private fun checkUserOfUserViewMap(
        liveMode: ICRLiveMode,
        userInfo: ICRUserInfo,
        block: (ICRSeatView) -> Unit
    ) {
        // The block runs only when a seat already exists. Otherwise a new seat is created through
        // the normal placement path, and that path binds video itself.
        findSeatViewByUserId(userInfo.userId)?.let(block)
            ?: addSeatViewInContainer(liveMode, userInfo, "Video_Change")
    }

    private fun handleLiveModelChange(params: EngineEventParams?) {
        params ?: return
        // Only the first teacher in the list is handled. The list is unchanged if there is no
        // teacher.
        params.userList?.firstOrNull { it.isTeacher }?.let { teacher ->
            when (params.liveMode) {
                ICRLiveMode.TYPE_CAMERA -> {
                    // Camera mode shows the teacher elsewhere, so the teacher's seat is dropped.
                    findSeatViewByUserId(teacher.userId)?.let { view ->
                        seatContainer.removeView(view)
                    }
                }

                ICRLiveMode.TYPE_WHITE_BOARD -> {
                    // The block runs only if the seat is newly created. A seat that already exists
                    // keeps its current video binding.
                    checkSeatViewOfExistAddContainer(teacher, "BOARD") { view ->
                        startRemoteLowVideo(view, teacher)
                    }
                }

                ICRLiveMode.TYPE_SCREEN_SHARING -> {
                    checkSeatViewOfExistAddContainer(teacher, "SCREEN_SHARING") { view ->
                        startRemoteLowVideo(view, teacher)
                    }
                }

                else -> {}
            }
        }
    }

    private fun handleStudentAudioDisable(params: EngineEventParams?) {
        params ?: return
        // Only the local user's own seat reacts to the mute-all switch.
        val self = params.userList?.firstOrNull { it.oneself } ?: return
        val isDisableAllUserMicrophone = params.engineState.isMicrophoneDisableForAllUser
        val isOpenMicrophone = params.engineState.isLastMicrophoneOpen()
        // While mute-all is on, the seat shows as closed whatever the last state was. Once
        // mute-all is lifted, the seat shows the last state the engine recorded.
        if (isDisableAllUserMicrophone) {
            findSeatViewByUserId(self.userId)?.updateSeatMicrophoneStateUI(false)
        }
        if (!isDisableAllUserMicrophone) {
            findSeatViewByUserId(self.userId)?.updateSeatMicrophoneStateUI(isOpenMicrophone)
        }
    }

    private fun handleStudentAudioChange(params: EngineEventParams?) {
        params ?: return
        // ext gives the user id, and the fresh audio state is read from the user list. The event
        // is dropped if either is missing.
        val userId = params.ext as? String ?: return
        val userInfo =
            params.userList?.firstOrNull { it.userId == userId } ?: return
        findSeatViewByUserId(userInfo.userId)?.updateSeatMicrophoneStateUI(userInfo.hasAudioStream)
    }

    private fun handleStudentVideoChange(params: EngineEventParams?) {
        params ?: return
        val userId = params.ext as? String ?: return
        val userInfo =
            params.userList?.firstOrNull { it.userId == userId } ?: return
        checkUserOfUserViewMap(params.liveMode, userInfo) { view ->
            val hasVideoStream = userInfo.hasVideoStream
            if (hasVideoStream && !userInfo.oneself) {
                // Playback is started or stopped to match the new state before the seat UI is
                // updated.
                controllerCenter.startPlayRemoteVideo(userId, cameraLowType)
            }
            if (!hasVideoStream && !userInfo.oneself) {
                controllerCenter.stopPlayRemoteVideo(userId, cameraLowType)
            }
            view.updateSeatVideoStateUI(userInfo.hasVideoStream)
        }
    }

    /**
     * type is used only as a label in the log.
     */
    private fun addSeatViewInContainer(liveMode: ICRLiveMode, userInfo: ICRUserInfo, type: String) {
        // The local user's seat renders the local camera, not a remote stream.
        if (userInfo.oneself) {
            checkSeatViewOfExistAddContainer(userInfo, type) {
                controllerCenter.setLocalVideoView(it.fetchVideoView())
            }
        } else if (userInfo.isTeacher) {
            // The teacher's seat exists only outside camera mode, the same rule
            // handleLiveModelChange applies.
            if (liveMode != ICRLiveMode.TYPE_CAMERA) {
                checkSeatViewOfExistAddContainer(userInfo, type) {
                    startRemoteLowVideo(it, userInfo)
                }
            } else {
                findSeatViewByUserId(userInfo.userId)?.let { view ->
                    seatContainer.removeView(view)
                }
            }
        } else {
            checkSeatViewOfExistAddContainer(userInfo, type) {
                startRemoteLowVideo(it, userInfo)
            }
        }
    }

    private fun checkSeatViewOfExistAddContainer(
        userInfo: ICRUserInfo,
        type: String,
        block: (ICRSeatView) -> Unit
    ) {
        // isNew is read only by the log line at the end.
        var isNew = false
        // An existing seat skips creation, placement and the binding block. Only its user info and
        // icons are refreshed.
        val view = findSeatViewByUserId(userInfo.userId) ?: let {
            isNew = true
            val view = ICRSeatView(seatContainer.context).apply {
                tag = userInfo.userId
            }

            // own seat first, teacher right after it, students appended
            if (userInfo.oneself) {
                seatContainer.addView(view, 0)
            } else if (userInfo.isTeacher) {
                // The teacher goes right after the local user's seat, or to the front otherwise.
                // For example, [self, A] becomes [self, T, A], and [A] becomes [T, A].
                if (seatContainer.childCount > 0) {
                    (seatContainer.getChildAt(0) as ICRSeatView).let {
                        if (it.isSelf) seatContainer.addView(view, 1)
                        else seatContainer.addView(view, 0)
                    }
                } else {
                    seatContainer.addView(view, 0)
                }
            } else {
                seatContainer.addView(view)
            }

            // Video is bound after the view joins the container and before its user info is set.
            block(view)

            view
        }

        // This runs for both new and reused seats, so every call refreshes the user info and the
        // video and audio icons.
        view.setUserInfo(userInfo)
        view.updateSeatVideoStateUI(userInfo.hasVideoStream)
        view.updateSeatMicrophoneStateUI(userInfo.hasAudioStream)
        logD("SeatListViewModel ${userInfo.userId}${if (userInfo.isTeacher) "Teacher" else "Student"} position：${seatContainer.indexOfChild(view)} ${if (isNew) "create" else "update"} $type ${userInfo.hasVideoStream} ${userInfo.hasAudioStream}")
    }

    private fun findSeatViewByUserId(userId: String): ICRSeatView? {
        // The match uses the userId tag set at creation. It returns null when the user has no
        // seat.
        return seatContainer.findViewWithTag<ICRSeatView>(userId)
    }

    private fun startRemoteLowVideo(
        view: ICRSeatView,
        userInfo: ICRUserInfo
    ) {
        // The render target is set every time, but playback starts only if the user already sends
        // video. Otherwise playback waits for a video-state change.
        controllerCenter.setRemoteVideoView(
            userInfo.userId,
            view.fetchVideoView(),
            cameraLowType
        )
        if (userInfo.hasVideoStream) {
            controllerCenter.startPlayRemoteVideo(userInfo.userId, cameraLowType)
        }
    }
}
