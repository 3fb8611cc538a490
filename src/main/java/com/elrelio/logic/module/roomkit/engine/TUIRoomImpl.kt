/*
 * Mirrors a TUIKit room session for the app: engine events are fed into the public on… methods,
 * which update a local user map, room info, live mode and a shared EngineState and then report
 * app-level events through TUIRoomImplCallBack. Most notifications carry a full snapshot built by
 * createEventParams, so the map must be updated before the callback fires. The expected order is
 * onEnterRoom, then setRoomUserList, whose delayed handling sets isFirstEnter; audio events are
 * dropped until then. destroy resets the session state so the instance can be entered again.
 */
package com.elrelio.logic.module.roomkit.engine

import android.os.Handler
import android.os.Looper
import com.elrelio.logic.module.roomkit.common.EngineState
import com.elrelio.logic.module.roomkit.common.ICRLoginParams
import com.elrelio.logic.module.roomkit.common.ICRUserInfo
import com.elrelio.logic.module.roomkit.common.toICRRoomInfo
import com.elrelio.logic.module.roomkit.common.toICRUserInfo
import com.tencent.cloud.tuikit.engine.common.TUICommonDefine
import com.tencent.cloud.tuikit.engine.room.TUIRoomDefine
import com.tencent.cloud.tuikit.engine.room.TUIRoomDefine.ChangeReason
import com.tencent.cloud.tuikit.engine.room.TUIRoomDefine.KickedOutOfRoomReason
import com.tencent.cloud.tuikit.engine.room.TUIRoomDefine.RequestAction
import com.tencent.cloud.tuikit.engine.room.TUIRoomDefine.Role
import com.tencent.cloud.tuikit.engine.room.TUIRoomDefine.UserInfo
import com.tencent.cloud.tuikit.engine.room.TUIRoomDefine.VideoStreamType

/**
 * Must be constructed on a thread with a Looper, because the handler below takes Looper.myLooper()
 * and the !! throws otherwise.
 */
class TUIRoomImpl(val callBack: TUIRoomImplCallBack) {

    /**
     * Keyed by userId; the source for every user list, role check and screen-share lookup in this
     * class.
     */
    private var userInfoMap: HashMap<String, UserInfo> = HashMap()

    private var roomInfo: TUIRoomDefine.RoomInfo? = null

    /**
     * Set only by a successful onExitRoom; afterwards audio events are ignored.
     */
    private var isExitRoom: Boolean = false

    private var isEnterRoom: Boolean = false

    /**
     * Becomes true once the first delayed user list has been handled, and gates
     * onUserAudioStateChanged.
     */
    private var isFirstEnter: Boolean = false

    /**
     * Set on enter and cleared on dismissal; decides whether leaving needs a warning first.
     */
    private var flagIsLiving: Boolean = false

    /**
     * When true, video and audio state events are dropped.
     */
    var isExitBeforeIntercept: Boolean = false

    /**
     * Derived from the room name by fetchCurrentLiveMode, and chooses the stream type in
     * fetchVideoStreamType.
     */
    private var liveMode: ICRLiveMode = ICRLiveMode.TYPE_NOT_INIT

    private var engineState: EngineState = EngineState()

    /**
     * Zero means no screen-share request has been timed yet.
     */
    private var applyScreenShareTimestamp: Long = 0L // 时间戳

    private val appApplyTimeout = 25 // 屏幕共享申请超时时间 25秒

    private val selfId: String
        get() = ICRLoginParams().getUserId()

    private val handler = Handler(Looper.myLooper()!!)


    fun setRoomUserList(result: TUIRoomDefine.UserListResult?) {
        // The list is applied 800 ms later on the handler's looper, so all map changes stay on
        // that thread.
        handler.postDelayed({
            if (result != null) {
                // 已存在的用户保留本地记录的信息
                val newMap = LinkedHashMap<String, UserInfo>()
                // Users missing from the result are dropped, and the new map follows the result's
                // order; a null result leaves the map as it is but still runs the handling below.
                for (info in result.userInfoList) {
                    if (userInfoMap.containsKey(info.userId)) {
                        newMap[info.userId] = userInfoMap[info.userId]!!
                    } else {
                        newMap[info.userId] = info
                    }
                }
                userInfoMap = newMap
            }
            handlerRoomAndUserInfo()
        }, 800)
    }

    fun onEnterRoom(roomInfo: TUIRoomDefine.RoomInfo?) {
        this.roomInfo = roomInfo
        this.isEnterRoom = true
        this.flagIsLiving = true
        // Room info must be stored first, because the live mode is parsed from its name.
        this.liveMode = fetchCurrentLiveMode()
        this.engineState.isMicrophoneDisableForAllUser = roomInfo?.isMicrophoneDisableForAllUser ?: false
        if (this.engineState.isMicrophoneDisableForAllUser) {
            // Remembers 1 if the microphone was open and 0 if not, so that state is kept while a
            // room-wide mute is active.
            this.engineState.lastMicrophoneState = if (engineState.isOpenMicrophone) EngineState.LAST_MICROPHONE_STATE_OPEN else EngineState.LAST_MICROPHONE_STATE_CLOSE
        }
        this.callBack.onEnterSucceed()
        this.callBack.onInitEngineState(engineState)
        this.callBack.onNeedFetchUserInfoList()
    }

    fun onExitRoomNeedWarn(need: () -> Unit, exit:() -> Unit) {
        // Set from onEnterRoom until onRoomDismissed or destroy.
        if (flagIsLiving) {
            need.invoke()
        } else {
            exit.invoke()
        }
    }

    fun onExitRoom(isSuccess: Boolean) {
        // A failed exit leaves the state untouched and sends no callback.
        if (isSuccess) {
            isExitRoom = true
            callBack.onExitSucceed()
        }
    }

    fun onEnterError(errorCode: TUICommonDefine.Error) {
        if (TUICommonDefine.Error.ROOM_ID_NOT_EXIST == errorCode) {
            callBack.onErrorRoomNotExist()
        } else {
            callBack.onError()
        }
    }

    fun onKickedOutOfRoom(reason: TUIRoomDefine.KickedOutOfRoomReason) {
        // An admin kick gets its own callback, while another-device and server kicks are both
        // treated as going offline; other reasons are ignored.
        when (reason) {
            KickedOutOfRoomReason.BY_ADMIN -> callBack.onKickedOutOfRoom()
            KickedOutOfRoomReason.BY_LOGGED_ON_OTHER_DEVICE -> callBack.onKickedOffLine()
            KickedOutOfRoomReason.BY_SERVER -> callBack.onKickedOffLine()
            else -> {}
        }
    }

    fun onKickedOffLine() {
        callBack.onKickedOffLine()
    }

    fun onRoomDismissed() {
        this.flagIsLiving = false
        callBack.onRoomDismissed()
    }

    fun onRoomNameChanged(roomName: String) {
        this.roomInfo?.name = roomName
        // The name encodes the mode, so a rename such as "math-2" switches to TYPE_SCREEN_SHARING
        // and callers are told.
        this.liveMode = fetchCurrentLiveMode()
        this.callBack.onLiveModeChange(createEventParams())
    }

    fun onRemoteUserEnterRoom(userInfo: UserInfo) {
        userInfoMap[userInfo.userId] = userInfo
        val user = toICRUserInfo(userInfo, isTeacher(userInfo.userId), isSelf(userInfo.userId))
        this.callBack.onRemoteUserEnterRoom(createEventParams(user))
    }

    fun onRemoteUserLeaveRoom(userInfo: UserInfo) {
        userInfoMap.remove(userInfo.userId)
        this.callBack.onRemoteUserLeaveRoom(createEventParams(userInfo.userId))
    }

    fun onUserVoiceVolumeChanged(volumeMap: Map<String, Int>?) {
        if (volumeMap == null) return
        for ((key, value) in volumeMap) {
            // An empty key that is not in the map is skipped, because the inner null check then
            // always continues; every other entry is forwarded.
            if (key.isEmpty() && !userInfoMap.containsKey(key)) {
                if (userInfoMap[key]?.hasAudioStream != true) continue
            }
            callBack.onUserVoiceVolumeChanged(key, value)
        }
    }

    fun onUserVideoStateChanged(userId: String, streamType: VideoStreamType?, hasVideo: Boolean, reason: ChangeReason?) {
        if (isExitBeforeIntercept) return
        // A user not yet in the map goes out through the async callback, and
        // onAsyncUserVideoStateChanged below takes a full UserInfo for such a user and stores it.
        if (userInfoMap.containsKey(userId)) {
            // Must run before onStreamTypeChange, because the snapshot it sends is read from the
            // map.
            syncUserInfoVideo(userId, hasVideo, streamType) // 先同步用户视频状态
            onStreamTypeChange(userId, streamType, hasVideo, reason)
        } else {
            callBack.onAsyncUserVideoStateChanged(userId, streamType, hasVideo, reason)
        }
    }

    private fun onStreamTypeChange(userId: String?, streamType: VideoStreamType?, hasVideo: Boolean, reason: ChangeReason?) {
        if (isScreenShare(streamType)) {
            if (isSelf(userId)){
                callBack.onSelfScreenShareStream(hasVideo)
            } else if (isTeacher(userId)) {
                callBack.onTeacherScreenShareStream(createEventParams(userId))
            } else {
                // Another student sharing while this user had asked to share makes the local
                // request stop, and the flag is cleared so this fires once.
                if (selfRequestShareScreen) {
                    callBack.onHaveAnAccidentNeedStopScreenShare()
                    selfRequestShareScreen = false
                }
                callBack.onStudentScreenShareStream(createEventParams(userId))
            }
        } else {
            callBack.onUserVideoStateChange(createEventParams(userId))
            // Camera turned off with reason BY_ADMIN is also reported as a teacher close request,
            // after the general change event.
            if (!hasVideo && reason == ChangeReason.BY_ADMIN) {
                callBack.onTeacherRequestCloseCamera()
            }
        }
    }

    fun onAsyncUserVideoStateChanged(userinfo: UserInfo, streamType: VideoStreamType?, hasVideo: Boolean, reason: ChangeReason?) {
        if (isScreenShare(streamType)) {
            userinfo.hasScreenStream = hasVideo
        } else {
            userinfo.hasVideoStream = hasVideo
        }
        userInfoMap[userinfo.userId] = userinfo
    }

    fun onAllUserMicrophoneDisableChanged(isDisable: Boolean)  {
        this.roomInfo?.isMicrophoneDisableForAllUser = isDisable
        this.engineState.isMicrophoneDisableForAllUser = isDisable
        this.callBack.onAllUserMicrophoneDisableChanged(createEventParams())
    }

    fun onUserAudioStateChanged(userId: String, hasAudio: Boolean, reason: ChangeReason?) {
        // Ignored until handlerRoomAndUserInfo has run once.
        if (!isFirstEnter) return
        if (isExitRoom || isExitBeforeIntercept) return
        // 同步更新到 userInfoMap 中
        if (userInfoMap.containsKey(userId)) {
            syncUserInfoAudio(userId, hasAudio)
        }
        val eventParams = createEventParams(userId)
        // Only a BY_ADMIN mute of the local user becomes a teacher request, and the microphone
        // state before the mute is saved first; every other change is a plain audio event.
        if (reason == ChangeReason.BY_ADMIN && isSelf(userId) && !hasAudio) {
            engineState.lastMicrophoneState = if (engineState.isOpenMicrophone) EngineState.LAST_MICROPHONE_STATE_OPEN else EngineState.LAST_MICROPHONE_STATE_CLOSE
            callBack.onTeacherRequestCloseMicrophone(createEventParams(selfId))
        } else {
            callBack.onUserAudioStateChange(eventParams)
        }
    }

    fun onRoomUserCountChanged(userCount: Int) {
        engineState.userCount = userCount
        callBack.onRoomUserCountChanged(engineState)
    }

    fun onRequestReceived(request: TUIRoomDefine.Request) {
        when (request.requestAction) {
            RequestAction.REQUEST_TO_OPEN_REMOTE_CAMERA -> {
                callBack.onTeacherRequestOpenCamera(request.requestId)
            }
            RequestAction.REQUEST_TO_OPEN_REMOTE_MICROPHONE -> {
                callBack.onTeacherRequestOpenMicrophone(request.requestId)
            }
            else -> {}
        }
    }

    /**
     * Lets callers change the shared EngineState in place; it returns the same instance this class
     * passes to its callbacks.
     */
    fun updateEngineState(stateUpdate: ((EngineState) -> Unit)? = null): EngineState {
        stateUpdate?.invoke(engineState)
        return engineState
    }

    /**
     * White-board and uninitialised modes both map to the low camera stream.
     */
    fun fetchVideoStreamType(): VideoStreamType = when (liveMode) {
        ICRLiveMode.TYPE_CAMERA -> VideoStreamType.CAMERA_STREAM
        ICRLiveMode.TYPE_SCREEN_SHARING -> VideoStreamType.SCREEN_STREAM
        else -> VideoStreamType.CAMERA_STREAM_LOW
    }

    fun hasScreenSharingInRoom(): Boolean {
        if (userInfoMap.size == 0) {
            return false
        }
        // Uses the first user in the map with a screen stream, so no sharer gives "" and false,
        // and a teacher found first gives false.
        val sharingUserId = fetchScreenSharingUserId()
        if (sharingUserId.isEmpty()) {
            return false
        } else {
            if (isTeacher(sharingUserId)) return false
        }
        return true
    }

    /**
     * The first call starts the window and allows the request; later calls allow it only once more
     * than 25 whole seconds have passed, and restart the window. Example: 20 s later gives 20 and
     * false, 25.9 s truncates to 25 and false, 26 s gives true.
     */
    fun checkApplyInStipulateTime(): Boolean {
        return if(applyScreenShareTimestamp == 0L) {
            applyScreenShareTimestamp = System.currentTimeMillis()
            true
        } else {
            val timeoutSeconds = (System.currentTimeMillis() - applyScreenShareTimestamp ) / 1000
            if (timeoutSeconds > appApplyTimeout) {
                applyScreenShareTimestamp = System.currentTimeMillis()
                true
            } else {
                false
            }
        }
    }

    /**
     * Seconds left in the current window, e.g. 10 s elapsed gives 25 - 10 = 15; past the window
     * the value goes negative.
     */
    fun surplusCanApplyTime(): Long = appApplyTimeout - (System.currentTimeMillis() - applyScreenShareTimestamp) / 1000

    /**
     *  自己是否申请了屏幕共享
     */
    var selfRequestShareScreen: Boolean = false

    private fun fetchScreenSharingUserId(): String {
        return userInfoMap.values.find { it.hasScreenStream }?.userId ?: ""
    }

    fun asyncUpdateUserInfo(userInfo: UserInfo) {
        // Only replaces users already in the map; unknown users are ignored.
        if (userInfoMap.containsKey(userInfo.userId)) {
            userInfoMap[userInfo.userId] = userInfo
        }
    }

    private fun syncUserInfoVideo(userId: String?, hasVideo: Boolean, streamType: VideoStreamType?) {
        if (userInfoMap.containsKey(userId)) {
            if (isScreenShare(streamType)) {
                userInfoMap[userId]?.hasScreenStream = hasVideo
            } else {
                userInfoMap[userId]?.hasVideoStream = hasVideo
            }

        }
    }

    private fun syncUserInfoAudio(userId: String?, hasAudio: Boolean) {
        if (userInfoMap.containsKey(userId)) {
            userInfoMap[userId]?.hasAudioStream = hasAudio
        }
    }

    private fun isStudent(userId: String?): Boolean {
        return userInfoMap[userId]?.userRole == Role.GENERAL_USER
    }

    private fun isTeacher(userId: String?): Boolean {
        return userInfoMap[userId]?.userRole == Role.ROOM_OWNER
    }

    private fun isSelf(userId: String?): Boolean {
        return userId == selfId
    }

    private fun hasUser(userId: String?): Boolean {
        return if (userId == null) false else userInfoMap.containsKey(userId)
    }

    private fun hasUser(userInfo: UserInfo?): Boolean {
        return if (userInfo == null) false else userInfoMap.containsKey(userInfo.userId)
    }

    private fun isBigScreenCamera(streamType: VideoStreamType?) = streamType == VideoStreamType.CAMERA_STREAM

    private fun isSmallScreenCamera(streamType: VideoStreamType?) = streamType == VideoStreamType.CAMERA_STREAM_LOW

    private fun isScreenShare(streamType: VideoStreamType?) = streamType == VideoStreamType.SCREEN_STREAM

    private fun handlerRoomAndUserInfo() {
        // Does nothing before onEnterRoom, so a list that arrives early is stored but not
        // announced.
        if (!isEnterRoom) return
        val userInfoList = fetchUserInfoList()
        engineState.userCount = userInfoList.size
        // A missing room or an empty user list is reported through onTeacherInRoad; otherwise the
        // first full snapshot is sent.
        if (roomInfo == null || userInfoList.isEmpty()) {
            callBack.onTeacherInRoad()
        } else {
            callBack.onFirstFetchRoomAndUserInfo(createEventParams())
        }
        isFirstEnter = true
    }

    /**
     * Builds a new converted list on every call, so each event carries the map as it is at that
     * moment.
     */
    private fun fetchUserInfoList(): List<ICRUserInfo> = userInfoMap.values.map { toICRUserInfo(it, isTeacher(it.userId), isSelf(it.userId)) }

    private fun fetchTeacherInfo(): ICRUserInfo? = userInfoMap.values.find { isTeacher(it.userId) }?.run { toICRUserInfo(this, true, false) }

    private fun fetchOneselfInfo(): ICRUserInfo? = userInfoMap[selfId]?.run { toICRUserInfo(this, true, false) }

    // 房间名以 "-" 分隔，最后一段表示直播模式
    private fun fetchCurrentLiveMode(): ICRLiveMode = roomInfo?.run {
        // Only the part after the last "-" counts, e.g. "class-a-3" gives "3" and TYPE_CAMERA; a
        // name without "-" is compared whole.
        val index = name.split("-").last()
        when (index) {
            "1" -> ICRLiveMode.TYPE_WHITE_BOARD
            "2" -> ICRLiveMode.TYPE_SCREEN_SHARING
            "3" -> ICRLiveMode.TYPE_CAMERA
            else -> ICRLiveMode.TYPE_NOT_INIT
        }
    } ?: ICRLiveMode.TYPE_NOT_INIT

    /**
     * These three builders skip the room info and user list, and carry only the state, the mode
     * and one extra value: the own id, a userId/volume pair, or screen-share apply params.
     */
    fun withoutUserIdParams(): EngineEventParams = EngineEventParams(engineState, liveMode, null, null, selfId)

    fun withoutVolumeParams(userId: String, volume: Int): EngineEventParams = EngineEventParams(engineState, liveMode, null, null, Pair(userId, volume))

    fun withoutApplyScreenShareParams(params: ApplyScreenShareParams): EngineEventParams = EngineEventParams(engineState, liveMode, null, null, params)

    /**
     * Full snapshot: state, mode, converted room info (null before enter) and the current user
     * list, plus an optional extra value such as a userId.
     */
    private fun createEventParams(ext: Any? = null): EngineEventParams = EngineEventParams(engineState, liveMode, roomInfo?.run { toICRRoomInfo(this) }, fetchUserInfoList(), ext)

    /**
     * Returns every flag, the map, the timestamp and the mode to their initial values, and clears
     * the shared EngineState, so the next onEnterRoom starts fresh.
     */
    fun destroy() {
        handler.removeCallbacksAndMessages(null)
        userInfoMap.clear()
        roomInfo = null
        isExitRoom = false
        isEnterRoom = false
        isFirstEnter = false
        flagIsLiving = false
        isExitBeforeIntercept = false
        applyScreenShareTimestamp = 0
        selfRequestShareScreen = false
        liveMode = ICRLiveMode.TYPE_NOT_INIT
        engineState.clear()
    }
}
