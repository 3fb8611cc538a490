/*
 * Drives the main classroom display by switching between a whiteboard container and a remote video
 * view, according to the engine's live mode. onAttached subscribes to five engine events and
 * registers as the board listener, and onDetached undoes both and empties the two containers. Each
 * event passes through onEngineEvent to a handler that finds the teacher or the sharing user in
 * params.userList. The handler then either shows the board, or binds and plays that user's camera
 * or screen stream. When there is no stream to show, it falls back to a no-picture message on
 * mainScreenView.
 */
package com.elrelio.logic.module.roomkit.viewmodel

import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import com.elneren.common.ext.color
import com.elneren.common.util.logD
import com.elrelio.logic.R
import com.elrelio.logic.module.roomkit.common.ICRUserInfo
import com.elrelio.logic.module.roomkit.engine.EngineEventParams
import com.elrelio.logic.module.roomkit.engine.ICRBoardEventListener
import com.elrelio.logic.module.roomkit.engine.ICREngineEvent
import com.elrelio.logic.module.roomkit.engine.ICRLiveMode
import com.elrelio.logic.module.roomkit.view.ICRMainScreenView
import com.tencent.cloud.tuikit.engine.common.TUIVideoView
import com.tencent.cloud.tuikit.engine.room.TUIRoomDefine

class MainScreenViewModel(private val videoView: TUIVideoView,
                          private val boardView: FrameLayout,
                          private val mainScreenView: ICRMainScreenView): BasicsViewModel(), ICRBoardEventListener {

    /**
     * This one array is used by both onAttached and onDetached, so the same events are subscribed
     * and later unsubscribed; onEngineEvent ignores any event outside this set.
     */
    private val needSubscribeEngineEvent = arrayOf(
        ICREngineEvent.FIRST_FETCH_INFO,
        ICREngineEvent.LIVE_MODE_CHANGE,
        ICREngineEvent.TEACHER_SCREEN_VIDEO_CHANGE,
        ICREngineEvent.STUDENT_SCREEN_VIDEO_CHANGE,
        ICREngineEvent.USER_VIDEO_STATE_CHANGE
    )

    override fun onAttached() {
        // 需要订阅的事件: 首次获取数据/课堂模式变化/老师屏幕共享/学生屏幕共享/老师摄像头打开/关闭
        controllerCenter.subscribeEngine(*needSubscribeEngineEvent, responder = this)
        // 监听白板视图是否加载成功
        controllerCenter.setBoardEventListener(this)
    }

    override fun onDetached() {
        // Clearing both containers drops the board view added in onBoardInit and any rendered
        // video, so a later attach starts from empty containers.
        boardView.removeAllViews()
        videoView.removeAllViews()

        controllerCenter.unSubscribeEngine(*needSubscribeEngineEvent, responder = this)
        // Passing null clears the board listener that onAttached registered.
        controllerCenter.setBoardEventListener(null)
    }

    override fun onBoardInit(view: View) {
        logD("onBoardError init success")
        // The board view is painted solid black and sized to fill boardView; whether boardView is
        // visible is decided separately by the render methods.
        view.setBackgroundColor(view.context.color(R.color.colorBlackPure))
        val params = FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
            ViewGroup.LayoutParams.MATCH_PARENT)
        boardView.addView(view, params)
    }

    override fun onBoardError() {
        logD("onBoardError init fail")
    }

    override fun onBoardChanged(boards: List<String>) {
        logD("onBoardChanged ${boards.size}")
    }

    /**
     * Only screen-sharing mode maps to SCREEN_STREAM. Camera, whiteboard and not-initialised modes
     * all map to CAMERA_STREAM, so the stop call in handlerTeacherVideoChange, which runs only in
     * camera mode, always targets the camera stream.
     */
    private fun fetchStreamType(liveMode: ICRLiveMode) : TUIRoomDefine.VideoStreamType {
        return if (liveMode == ICRLiveMode.TYPE_SCREEN_SHARING) {
            TUIRoomDefine.VideoStreamType.SCREEN_STREAM
        } else {
            TUIRoomDefine.VideoStreamType.CAMERA_STREAM
        }
    }

    // 组件的数据同步
    override fun onEngineEvent(event: ICREngineEvent, params: EngineEventParams?) {
        when (event) {
            // 首次获取数据成功, 提示无画面信息并处理直播模式
            ICREngineEvent.FIRST_FETCH_INFO -> {
                // This branch needs its own null check because handlerNotVideoByMsg takes a
                // non-null liveMode. The mode's placeholder message is set first, and then the
                // mode's view handling runs.
                params ?: return
                handlerNotVideoByMsg(params.liveMode)
                handlerLiveModelChange(params)
            }
            ICREngineEvent.LIVE_MODE_CHANGE -> {
                // 直播模式变化
                handlerLiveModelChange(params)
            }
            ICREngineEvent.TEACHER_SCREEN_VIDEO_CHANGE -> {
                // 老师屏幕共享变化
                handlerTeacherScreenShareChange(params)
            }
            ICREngineEvent.STUDENT_SCREEN_VIDEO_CHANGE -> {
                // 学生屏幕共享变化
                handlerStudentScreenShareChange(params)
            }
            ICREngineEvent.USER_VIDEO_STATE_CHANGE -> {
                // 摄像头状态变化
                handlerTeacherVideoChange(params)
            }
            else -> {
                // do nothing
            }
        }
    }

    // 按直播模式提示无画面信息
    private fun handlerNotVideoByMsg(liveMode: ICRLiveMode) {
        // Any mode not listed here leaves the current message unchanged.
        when(liveMode) {
            ICRLiveMode.TYPE_CAMERA -> {
                mainScreenView.updateMsgText(R.string.com_icr_msg_not_open_camera)
            }
            ICRLiveMode.TYPE_SCREEN_SHARING -> {
                mainScreenView.updateMsgText(R.string.com_icr_msg_not_screen_share)
            }
            ICRLiveMode.TYPE_WHITE_BOARD -> {
                mainScreenView.updateMsgText(R.string.trtc_empty_board)
            }
            ICRLiveMode.TYPE_NOT_INIT -> {
                mainScreenView.updateMsgText(R.string.com_play_err)
            }
            else -> {
                // do noting
            }
        }
    }

    // 切换直播模式
    private fun handlerLiveModelChange(params: EngineEventParams?) {
        params ?: return

        when (params.liveMode) {
            ICRLiveMode.TYPE_CAMERA -> {
                // If userList is null or holds no teacher, nothing is rendered and both views keep
                // their previous visibility.
                fetchTeacherInfo(params) { liveMode, teacherInfo ->
                    renderCameraStream(liveMode, teacherInfo)
                }
            }
            ICRLiveMode.TYPE_SCREEN_SHARING -> {
                // This picks the first user that has both the video and screen flags. If there is
                // none, the null value reaches renderScreenStream, which shows the no-screen-share
                // message.
                val screenShareUser = params.userList?.firstOrNull { it.hasVideoStream && it.hasScreenStream }
                renderScreenStream(ICRLiveMode.TYPE_SCREEN_SHARING, screenShareUser)
            }
            ICRLiveMode.TYPE_WHITE_BOARD -> {
                renderBoardStream()
            }
            ICRLiveMode.TYPE_NOT_INIT -> {
                // Only the video view is hidden here; the board keeps whatever visibility it had.
                videoView.visibility = View.GONE
            }
            else -> {
                // do noting
            }
        }
    }

    // 学生屏幕共享流变化
    private fun handlerStudentScreenShareChange(params: EngineEventParams?) {
        params ?: return
        // ext must carry the sharing student's userId as a String. If ext is missing, is not a
        // String, or names no user in userList, the event is ignored.
        val userId = (params.ext as? String) ?: return
        val screenShareUser = params.userList?.firstOrNull { it.userId == userId } ?: return
        renderScreenStream(ICRLiveMode.TYPE_SCREEN_SHARING, screenShareUser)
    }

    // 老师屏幕共享流变化
    private fun handlerTeacherScreenShareChange(params: EngineEventParams?) {
        // This renders the first teacher in userList, and the event's liveMode picks the stream
        // type. For example, a TYPE_CAMERA mode binds CAMERA_STREAM.
        fetchTeacherInfo(params) { liveMode, teacherInfo ->
            renderScreenStream(liveMode, teacherInfo)
        }
    }

    // 是否是老师
    private fun isTeacher(params: EngineEventParams?): Boolean {
        params ?: return false
        val userList = params.userList ?: return false
        // The user named by ext is looked up. A non-String ext becomes null, which matches no user
        // whose id is non-null, so the result is false.
        val userId = params.ext as? String
        val userInfo = userList.firstOrNull { it.userId == userId }
        return userInfo?.isTeacher ?: false
    }

    // 获取老师信息
    private fun fetchTeacherInfo(params: EngineEventParams?, block: (ICRLiveMode, ICRUserInfo) -> Unit) {
        params ?: return
        val userList = params.userList ?: return
        val teacherInfo = userList.firstOrNull { it.isTeacher } ?: return
        block.invoke(params.liveMode, teacherInfo)
    }

    // 老师摄像头流变化
    private fun handlerTeacherVideoChange(params: EngineEventParams?) {
        // 只处理老师摄像头
        if (params?.liveMode != ICRLiveMode.TYPE_CAMERA) return
        // Both checks must pass: the mode must be camera, and the user named in ext must be a
        // teacher. After that, the user actually rendered is the first teacher in userList, not
        // necessarily the user from ext.
        if (!isTeacher(params)) return

        fetchTeacherInfo(params) { liveMode, teacherInfo ->
            if (teacherInfo.hasVideoStream) {
                renderCameraStream(liveMode, teacherInfo)
            } else {
                // When the teacher's video stops, playback is stopped and the camera placeholder
                // message is shown. The video view is not hidden.
                controllerCenter.stopPlayRemoteVideo(teacherInfo.userId, fetchStreamType(liveMode))
                handlerNotVideoByMsg(liveMode)
            }

        }
    }

    // 重置摄像头
    private fun renderCameraStream(liveMode: ICRLiveMode, teacherInfo: ICRUserInfo) {
        boardView.visibility = View.GONE
        videoView.visibility = View.VISIBLE
        // The view is bound before playback starts, so the stream has a target; both calls use the
        // same stream type.
        controllerCenter.setRemoteVideoView(teacherInfo.userId, videoView, fetchStreamType(liveMode))
        controllerCenter.startPlayRemoteVideo(teacherInfo.userId, fetchStreamType(liveMode))
    }

    // 重置白板
    private fun renderBoardStream() {
        boardView.visibility = View.VISIBLE
        videoView.visibility = View.GONE
    }

    // 重置屏幕共享
    private fun renderScreenStream(liveMode: ICRLiveMode, user: ICRUserInfo?) {
        boardView.visibility = View.GONE
        videoView.visibility = View.VISIBLE
        // A null user and a user without a screen stream both lead to the screen-share message.
        // Either way, videoView has already been made visible and boardView hidden.
        if ( user != null) {
            if (user.hasScreenStream) {
                controllerCenter.setRemoteVideoView(user.userId, videoView, fetchStreamType(liveMode))
                controllerCenter.startPlayRemoteVideo(user.userId, fetchStreamType(liveMode))
            } else {
                handlerNotVideoByMsg(ICRLiveMode.TYPE_SCREEN_SHARING)
            }
        } else {
            handlerNotVideoByMsg(ICRLiveMode.TYPE_SCREEN_SHARING)
        }
    }
}
