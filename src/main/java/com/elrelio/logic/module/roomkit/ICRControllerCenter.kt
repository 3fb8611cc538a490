/*
 * The interactive classroom's engine facade. It builds the pieces the room needs and nothing else
 * constructs: the room session mirror TUIRoomImpl (this object is its callback) and the
 * ICREngineObserver that feeds it from TUIRoomEngine, the TRTC cloud, the whiteboard
 * (BoardManager) and the IM chat group (AVChatRoomManager), plus the screen-sharing overlay.
 * Pages and view models subscribe to engine events and room UI events here; every device switch
 * and SDK answer updates the shared EngineState and is handed on to them on the main thread.
 * destroyInstance tears all of it down so the next classroom starts fresh.
 */
package com.elrelio.logic.module.roomkit

import com.elneren.common.Utils
import com.elneren.common.util.logD
import com.elrelio.logic.module.fastlive.manager.AVChatRoomManager
import com.elrelio.logic.module.fastlive.manager.BoardManager
import com.elrelio.logic.module.roomkit.common.EngineState
import com.elrelio.logic.module.roomkit.common.ICR
import com.elrelio.logic.module.roomkit.common.ICRLoginParams
import com.elrelio.logic.module.roomkit.common.ICRRoomConfig
import com.elrelio.logic.module.roomkit.common.setRoomConfig
import com.elrelio.logic.module.roomkit.engine.ApplyScreenShareAction
import com.elrelio.logic.module.roomkit.engine.ApplyScreenShareParams
import com.elrelio.logic.module.roomkit.engine.EngineEventParams
import com.elrelio.logic.module.roomkit.engine.ICRBoardEventListener
import com.elrelio.logic.module.roomkit.engine.ICRChatGroupEventListener
import com.elrelio.logic.module.roomkit.engine.ICREngineEvent
import com.elrelio.logic.module.roomkit.engine.ICREngineEventResponder
import com.elrelio.logic.module.roomkit.engine.ICREngineObserver
import com.elrelio.logic.module.roomkit.engine.ICRRoomUIEvent
import com.elrelio.logic.module.roomkit.engine.ICRRoomUIEventResponder
import com.elrelio.logic.module.roomkit.engine.TUIApplyScreenShareCallBack
import com.elrelio.logic.module.roomkit.engine.TUIEnterRoomCallBack
import com.elrelio.logic.module.roomkit.engine.TUIRoomImpl
import com.elrelio.logic.module.roomkit.engine.TUIRoomImplCallBack
import com.elrelio.logic.module.roomkit.floatwindow.ScreenSharingFloatImpl
import com.tencent.cloud.tuikit.engine.common.TUICommonDefine
import com.tencent.cloud.tuikit.engine.common.TUIVideoView
import com.tencent.cloud.tuikit.engine.room.TUIRoomDefine
import com.tencent.cloud.tuikit.engine.room.TUIRoomEngine
import com.tencent.trtc.TRTCCloud

/**
 * A singleton that owns one classroom session at a time. impl() creates TUIRoomImpl lazily with
 * this object as its callback, registers an ICREngineObserver on the shared TUIRoomEngine, and
 * sets up the screen-sharing float window. enterRoom logs in, enters the engine room, and only
 * then joins the IM group and initialises the whiteboard. Device and chat toggles write into the
 * EngineState held by TUIRoomImpl and broadcast a room UI event, while TUIRoomImplCallBack answers
 * are relayed to responders subscribed to that event type. destroyInstance releases every piece,
 * nulls the fields and resets the room config, so the next impl() builds from scratch.
 */
object ICRControllerCenter : TUIRoomImplCallBack {

    /**
     * Passed to applyToAdminToOpenLocalDevice as the timeout of the screen-share application.
     */
    private const val APPLY_SCREEN_SHARE_TIMEOUT = 20

    private var roomImpl: TUIRoomImpl? = null
    private var observer: ICREngineObserver? = null
    private var chatRoom: AVChatRoomManager? = null
    private var boardManager: BoardManager? = null
    private var screenSharingFloat: ScreenSharingFloatImpl? = null
    /**
     * Non-null only while a screen-share application waits for an answer; cancelApplyScreenShare
     * uses it to withdraw the request.
     */
    private var applyScreenShareRequestId: String? = null
    /**
     * Read only when openLocalCamera runs, so changing it does not affect a camera that is already
     * open.
     */
    private var isPortraitCamera = false

    private var boardEventListener: ICRBoardEventListener? = null
    private var chatGroupEventListener: ICRChatGroupEventListener? = null
    /**
     * Each event maps to its responders in subscription order, without duplicates.
     */
    private val engineResponders = LinkedHashMap<ICREngineEvent, MutableList<ICREngineEventResponder>>()
    private val uiResponders = ArrayList<ICRRoomUIEventResponder>()

    /**
     * Looked up on every access rather than stored, so it stays usable after destroyInstance.
     */
    private val engine: TUIRoomEngine get() = TUIRoomEngine.sharedInstance(Utils.app)

    /** 房间会话；首次使用时创建并挂上引擎观察者，也创建屏幕共享悬浮窗 */
    private fun impl(): TUIRoomImpl = roomImpl ?: TUIRoomImpl(this).also { impl ->
        roomImpl = impl
        // One observer per session is tied to this impl and added to the engine here;
        // destroyInstance removes it.
        observer = ICREngineObserver(impl).also { engine.addObserver(it) }
        screenSharingFloat = ScreenSharingFloatImpl().apply { onInit(Utils.app) }
    }

    //region 订阅
    fun subscribeEngine(vararg events: ICREngineEvent, responder: ICREngineEventResponder) {
        // Adds the responder to every listed event. A responder already in a list is skipped, so
        // it is called once per event.
        events.forEach { event ->
            val list = engineResponders.getOrPut(event) { ArrayList() }
            if (!list.contains(responder)) list.add(responder)
        }
    }

    /**
     * The vararg version compiles to an array parameter, so the array overloads need a distinct
     * JVM name to avoid a signature clash.
     */
    @JvmName("subscribeEngineArray")
    fun subscribeEngine(events: Array<ICREngineEvent>, responder: ICREngineEventResponder) =
        subscribeEngine(*events, responder = responder)

    fun unSubscribeEngine(vararg events: ICREngineEvent, responder: ICREngineEventResponder) {
        // Events never subscribed are ignored, and emptied lists stay in the map.
        events.forEach { engineResponders[it]?.remove(responder) }
    }

    @JvmName("unSubscribeEngineArray")
    fun unSubscribeEngine(events: Array<ICREngineEvent>, responder: ICREngineEventResponder) =
        unSubscribeEngine(*events, responder = responder)

    fun subscribeRoomUIEvent(responder: ICRRoomUIEventResponder) {
        // A responder already present is not added twice.
        if (!uiResponders.contains(responder)) uiResponders.add(responder)
    }

    fun unSubscribeRoomUIEvent(responder: ICRRoomUIEventResponder) {
        uiResponders.remove(responder)
    }

    fun setBoardEventListener(listener: ICRBoardEventListener?) {
        // A listener set after the board has initialised still receives onBoardInit with the
        // current board view. Passing null only clears the listener, and nothing is called while
        // the board is absent or not yet initialised.
        boardEventListener = listener
        // 白板已初始化时，补发一次视图
        boardManager?.takeIf { listener != null && it.isInit }?.let { listener?.onBoardInit(it.boardView) }
    }

    fun setChatGroupEventListener(listener: ICRChatGroupEventListener?) {
        chatGroupEventListener = listener
    }

    private fun dispatchEngine(event: ICREngineEvent, params: EngineEventParams? = null) {
        // Iterates a copy, so a responder may unsubscribe from inside its callback without
        // disturbing the loop.
        engineResponders[event]?.toList()?.forEach { it.onEngineEvent(event, params) }
    }

    private fun dispatchUI(uiEvent: String) {
        // The state is fetched once, and every UI responder receives the same EngineState object.
        val state = fetchEngineState()
        uiResponders.toList().forEach { it.onRoomUIEvent(uiEvent, state) }
    }
    //endregion

    //region 进出房间
    fun enterRoom(config: ICRRoomConfig) {
        // The config is stored before anything else; destroyInstance later resets it to a default
        // ICRRoomConfig.
        ICR.setRoomConfig(config)
        val impl = impl()
        val login = ICRLoginParams()
        // The order is login, then enterRoom, then impl.onEnterRoom, chat group and board. A
        // failure at login or at entry both end in impl.onEnterError, and a null login error
        // becomes FAILED.
        TUIRoomEngine.login(Utils.app, login.getSdkAppId(), login.getUserId(), login.getUserSig(),
            object : TUIRoomDefine.ActionCallback {
                override fun onSuccess() {
                    engine.enterRoom(config.roomId, object : TUIEnterRoomCallBack {
                        override fun onEnterRoomError(errorCode: TUICommonDefine.Error) {
                            impl.onEnterError(errorCode)
                        }

                        override fun onEnterRoomSuccess(info: TUIRoomDefine.RoomInfo) {
                            impl.onEnterRoom(info)
                            // The chat group and the whiteboard are set up only after the engine
                            // room is entered.
                            joinChatGroup(config)
                            initBoard(config)
                        }
                    })
                }

                override fun onError(errorCode: TUICommonDefine.Error?, message: String?) {
                    logD("ICRControllerCenter login error $errorCode $message")
                    impl.onEnterError(errorCode ?: TUICommonDefine.Error.FAILED)
                }
            })
    }

    /** force 为 true 时直接退出，否则直播中先提醒 */
    fun exitRoom(force: Boolean = false) {
        val impl = impl()
        val exit = {
            impl.isExitBeforeIntercept = true
            chatRoom?.quite()
            engine.exitRoom(false, observer)
        }
        // force runs exit at once. Otherwise impl.onExitRoomNeedWarn gets both a warn action,
        // which broadcasts EVENT_UI_EXIT_ROOM_WARN, and the exit action, and TUIRoomImpl decides
        // which one to run.
        if (force) exit() else impl.onExitRoomNeedWarn({ dispatchUI(ICRRoomUIEvent.EVENT_UI_EXIT_ROOM_WARN) }, exit)
    }

    /**
     * Teardown order: the room session, then the observer, then the chat listeners and group, then
     * the board, float window, camera and microphone. After that every field is nulled, the config
     * is reset and the user logs out, so a later impl() or enterRoom starts over.
     */
    fun destroyInstance() {
        roomImpl?.destroy()
        observer?.let { engine.removeObserver(it) }
        chatRoom?.run {
            unregisterMessageListener()
            unregisterGroupEventListener()
            quite()
        }
        boardManager?.unInitBoard()
        screenSharingFloat?.onUnInit()
        engine.closeLocalCamera()
        engine.closeLocalMicrophone()
        roomImpl = null
        observer = null
        chatRoom = null
        boardManager = null
        screenSharingFloat = null
        applyScreenShareRequestId = null
        ICR.setRoomConfig(ICRRoomConfig())
        TUIRoomEngine.logout(null)
    }

    private fun joinChatGroup(config: ICRRoomConfig) {
        // An empty chatGroupId leaves chatRoom null, and sendMsg then reports a send error.
        if (config.chatGroupId.isEmpty()) return
        chatRoom = AVChatRoomManager(config.chatGroupId).apply {
            setUserRole(config.roles)
            // Each forwarder reads chatGroupEventListener when the callback fires, so a listener
            // set or replaced after joining still receives the messages. The second argument of
            // onNewMessage is dropped.
            onNewMessage = { msg, _ -> chatGroupEventListener?.onNewMessage(msg) }
            onUpdateMessage = { chatGroupEventListener?.onUpdateMessage(it) }
            onMemberJoin = { chatGroupEventListener?.onMemberJoin(it) }
            onGroupNotification = { chatGroupEventListener?.onGroupNotification(it) }
            registerMessageListener()
            registerGroupEventListener()
            // Listeners are registered before join, and the join outcome is reported to the chat
            // listener.
            join({ chatGroupEventListener?.onJoinChatGroupSuccess() }, { chatGroupEventListener?.onJoinChatGroupFail() })
        }
    }

    private fun initBoard(config: ICRRoomConfig) {
        // The forwarders read boardEventListener when called, the same way the chat forwarders do.
        boardManager = BoardManager(config.boardId).apply {
            onBoardInit = { boardEventListener?.onBoardInit(it) }
            onBoardError = { boardEventListener?.onBoardError() }
            onBoardWarning = { boardEventListener?.onBoardWarning() }
            onBoardChanged = { boardEventListener?.onBoardChanged(it) }
            onSnapshot = { boardEventListener?.onSnapshot(it) }
            initBoard()
        }
    }
    //endregion

    //region 设备
    fun openLocalCamera() {
        // Portrait opens the camera at 540P, otherwise at 720P. Success records isOpenCamera =
        // true and failure records false, and both broadcast the camera change.
        engine.openLocalCamera(true, if (isPortraitCamera) TUIRoomDefine.VideoQuality.Q_540P else TUIRoomDefine.VideoQuality.Q_720P,
            object : TUIRoomDefine.ActionCallback {
                override fun onSuccess() = changeState(ICRRoomUIEvent.EVENT_UI_CAMERA_CHANGE) { it.isOpenCamera = true }
                override fun onError(errorCode: TUICommonDefine.Error?, message: String?) =
                    changeState(ICRRoomUIEvent.EVENT_UI_CAMERA_CHANGE) { it.isOpenCamera = false }
            })
    }

    fun closeLocalCamera() {
        // Closing updates the state immediately, with no engine callback awaited.
        engine.closeLocalCamera()
        changeState(ICRRoomUIEvent.EVENT_UI_CAMERA_CHANGE) { it.isOpenCamera = false }
    }

    fun openLocalMicrophone() {
        engine.openLocalMicrophone(TUIRoomDefine.AudioQuality.SPEECH, object : TUIRoomDefine.ActionCallback {
            override fun onSuccess() = changeState(ICRRoomUIEvent.EVENT_UI_MICROPHONE_CHANGE) { it.isOpenMicrophone = true }
            override fun onError(errorCode: TUICommonDefine.Error?, message: String?) =
                changeState(ICRRoomUIEvent.EVENT_UI_MICROPHONE_CHANGE) { it.isOpenMicrophone = false }
        })
    }

    fun closeLocalMicrophone() {
        engine.closeLocalMicrophone()
        changeState(ICRRoomUIEvent.EVENT_UI_MICROPHONE_CHANGE) { it.isOpenMicrophone = false }
    }

    /**
     * Beauty only changes EngineState and broadcasts; no engine call is made here.
     */
    fun openBeauty() = changeState(ICRRoomUIEvent.EVENT_UI_BEAUTY_CHANGE) { it.isOpenBeauty = true }

    fun closeBeauty() = changeState(ICRRoomUIEvent.EVENT_UI_BEAUTY_CHANGE) { it.isOpenBeauty = false }

    /** 展开聊天，未读数清零 */
    fun openChat() = changeState(ICRRoomUIEvent.EVENT_UI_CHAT_EXPAND_CHANGE) {
        it.chatUnfold = true
        it.chatCount = 0
    }

    fun closeChat() = changeState(ICRRoomUIEvent.EVENT_UI_CHAT_EXPAND_CHANGE) { it.chatUnfold = false }

    /**
     * Stores the unread chat count the caller supplies; openChat resets it to 0.
     */
    fun onChatCountChange(count: Int) = changeState(ICRRoomUIEvent.EVENT_UI_CHAT_COUNT_CHANGE) { it.chatCount = count }

    /** 竖屏时以较低画质打开摄像头 */
    fun setCameraResolutionMode(isPortrait: Boolean) {
        // Takes effect at the next openLocalCamera.
        isPortraitCamera = isPortrait
    }

    fun setLocalVideoView(view: TUIVideoView?) {
        engine.setLocalVideoView(view)
    }

    fun setRemoteVideoView(userId: String, view: TUIVideoView?, streamType: TUIRoomDefine.VideoStreamType) {
        engine.setRemoteVideoView(userId, streamType, view)
    }

    fun startPlayRemoteVideo(userId: String, streamType: TUIRoomDefine.VideoStreamType) {
        // The result goes to the observer, which is null if no session has been created yet.
        engine.startPlayRemoteVideo(userId, streamType, observer)
    }

    fun stopPlayRemoteVideo(userId: String, streamType: TUIRoomDefine.VideoStreamType) {
        engine.stopPlayRemoteVideo(userId, streamType)
    }

    fun fetchTRTCCloud(): TRTCCloud? = engine.getTRTCCloud()

    /**
     * Calling this before enterRoom creates the session, the observer and the float window as a
     * side effect.
     */
    fun fetchEngineState(): EngineState = impl().updateEngineState()

    private fun changeState(uiEvent: String, update: (EngineState) -> Unit) {
        // The update is applied first, so the broadcast carries the new values.
        impl().updateEngineState(update)
        dispatchUI(uiEvent)
    }
    //endregion

    //region 聊天
    fun sendMsg(text: String) {
        val room = chatRoom
        if (room == null) {
            chatGroupEventListener?.onSendMsgError()
            return
        }
        // A silent, muted or failed send all map to onSendMsgError; only the rate limit has its
        // own callback.
        room.sendMsg(text, false, 0,
            onSuccess = { chatGroupEventListener?.onSendMsgSuccess() },
            onLimited = { chatGroupEventListener?.onSendMsgLimited() },
            onSilent = { chatGroupEventListener?.onSendMsgError() },
            onMuted = { chatGroupEventListener?.onSendMsgError() },
            onError = { chatGroupEventListener?.onSendMsgError() })
    }
    //endregion

    //region 屏幕共享
    fun startScreenShare() {
        // If someone is already sharing, responders get APPLY_OTHER_SHARING. If applications are
        // too frequent, they get APPLY_OFTEN with the remaining time as text. Only otherwise is a
        // real application sent to the admin.
        val impl = impl()
        when {
            impl.hasScreenSharingInRoom() -> dispatchEngine(ICREngineEvent.APPLY_SCREEN_SHARE,
                impl.withoutApplyScreenShareParams(ApplyScreenShareParams(ApplyScreenShareAction.APPLY_OTHER_SHARING)))
            !impl.checkApplyInStipulateTime() -> dispatchEngine(ICREngineEvent.APPLY_SCREEN_SHARE,
                impl.withoutApplyScreenShareParams(ApplyScreenShareParams(ApplyScreenShareAction.APPLY_OFTEN, "${impl.surplusCanApplyTime()}")))
            else -> {
                // The self-request flag is set before the application is sent and cleared again
                // when the result is anything but APPLY_ACCEPTED.
                impl.selfRequestShareScreen = true
                dispatchUI(ICRRoomUIEvent.EVENT_UI_APPLY_SCREEN_SHARE_START)
                // The request id is kept so cancelApplyScreenShare can withdraw this application.
                applyScreenShareRequestId = engine.applyToAdminToOpenLocalDevice(
                    TUIRoomDefine.DeviceType.SCREEN_SHARING, APPLY_SCREEN_SHARE_TIMEOUT,
                    object : TUIApplyScreenShareCallBack() {
                        override fun onApplyScreenShareResult(action: ApplyScreenShareAction) {
                            // Every result ends the pending request. An accepted result keeps
                            // selfRequestShareScreen true while sharing runs.
                            applyScreenShareRequestId = null
                            if (action != ApplyScreenShareAction.APPLY_ACCEPTED) impl.selfRequestShareScreen = false
                            dispatchUI(ICRRoomUIEvent.EVENT_UI_APPLY_SCREEN_SHARE_END)
                            dispatchEngine(ICREngineEvent.APPLY_SCREEN_SHARE,
                                impl.withoutApplyScreenShareParams(ApplyScreenShareParams(action)))
                        }

                        override fun onApplyAgree() {
                            // Sharing starts only once the admin agrees.
                            engine.startScreenSharing()
                        }
                    }).requestId
            }
        }
    }

    fun cancelApplyScreenShare() {
        // With no pending request this only clears the flag and broadcasts the end event.
        // roomImpl?. never creates a session here.
        applyScreenShareRequestId?.let { engine.cancelRequest(it, null) }
        applyScreenShareRequestId = null
        roomImpl?.selfRequestShareScreen = false
        dispatchUI(ICRRoomUIEvent.EVENT_UI_APPLY_SCREEN_SHARE_END)
    }

    fun stopScreenSharing() {
        engine.stopScreenSharing()
        roomImpl?.selfRequestShareScreen = false
    }

    fun startSystemAudioLoopback() {
        // If there is no TRTC cloud, the shared-audio state is still recorded as on.
        fetchTRTCCloud()?.startSystemAudioLoopback()
        changeState(ICRRoomUIEvent.EVENT_UI_SHARING_AUDIO_OPEN) { it.isOpenSharingAudio = true }
    }

    fun stopSystemAudioLoopback() {
        fetchTRTCCloud()?.stopSystemAudioLoopback()
        changeState(ICRRoomUIEvent.EVENT_UI_SHARING_AUDIO_OPEN) { it.isOpenSharingAudio = false }
    }
    //endregion

    //region TUIRoomImplCallBack
    override fun onInitEngineState(engineState: EngineState) = dispatchUI(ICRRoomUIEvent.EVENT_UI_CONTROL_INIT)

    /**
     * Engine callbacks are relayed by event type; some attach params built by impl.
     */
    override fun onEnterSucceed() = dispatchEngine(ICREngineEvent.ENTER_ROOM, impl().withoutUserIdParams())

    override fun onErrorRoomNotExist() = dispatchEngine(ICREngineEvent.ERROR_ROOM_NOT_EXIST)

    override fun onTeacherInRoad() = dispatchEngine(ICREngineEvent.FIRST_FETCH_INFO, impl().withoutUserIdParams())

    override fun onError() = dispatchEngine(ICREngineEvent.ERROR)

    override fun onExitSucceed() = dispatchEngine(ICREngineEvent.EXIT_ROOM)

    override fun onKickedOutOfRoom() = dispatchEngine(ICREngineEvent.KICKED_OUT_OF_ROOM)

    override fun onKickedOffLine() = dispatchEngine(ICREngineEvent.KICKED_OFF_LINE)

    override fun onRoomDismissed() {
        // Dismissal reaches responders as two events, ROOM_END first and then ROOM_DISMISSED.
        dispatchEngine(ICREngineEvent.ROOM_END)
        dispatchEngine(ICREngineEvent.ROOM_DISMISSED)
    }

    override fun onRoomUserCountChanged(engineState: EngineState) = dispatchUI(ICRRoomUIEvent.EVENT_UI_USER_COUNT_CHANGE)

    override fun onAllUserMicrophoneDisableChanged(params: EngineEventParams) {
        dispatchEngine(ICREngineEvent.ALL_USER_MICROPHONE_DISABLE, params)
        dispatchUI(ICRRoomUIEvent.EVENT_UI_ALL_USER_MICROPHONE_DISABLE)
    }

    override fun onAsyncUserVideoStateChanged(
        userId: String,
        streamType: TUIRoomDefine.VideoStreamType?,
        hasVideo: Boolean,
        reason: TUIRoomDefine.ChangeReason?
    ) {
        // The video change is forwarded only after the user's info is fetched. A null user, a
        // fetch error, or a session destroyed meanwhile drops the change, and an error is only
        // logged.
        engine.getUserInfo(userId, object : TUIRoomDefine.GetUserInfoCallback {
            override fun onSuccess(userInfo: TUIRoomDefine.UserInfo?) {
                userInfo ?: return
                roomImpl?.onAsyncUserVideoStateChanged(userInfo, streamType, hasVideo, reason)
            }

            override fun onError(errorCode: TUICommonDefine.Error?, message: String?) {
                logD("ICRControllerCenter getUserInfo error $errorCode $message")
            }
        })
    }

    override fun onRemoteUserEnterRoom(params: EngineEventParams) = dispatchEngine(ICREngineEvent.USER_ENTER_ROOM, params)

    override fun onRemoteUserLeaveRoom(params: EngineEventParams) = dispatchEngine(ICREngineEvent.USER_LEAVE_ROOM, params)

    override fun onUserVoiceVolumeChanged(userId: String, volume: Int) =
        dispatchEngine(ICREngineEvent.USER_VOLUME_CHANGE, impl().withoutVolumeParams(userId, volume))

    override fun onUserAudioStateChange(params: EngineEventParams) = dispatchEngine(ICREngineEvent.USER_AUDIO_STATE_CHANGE, params)

    override fun onUserVideoStateChange(params: EngineEventParams) = dispatchEngine(ICREngineEvent.USER_VIDEO_STATE_CHANGE, params)

    /**
     * The same path as a user stopping the share: the engine stops and the self-request flag is
     * cleared.
     */
    override fun onHaveAnAccidentNeedStopScreenShare() = stopScreenSharing()

    override fun onTeacherRequestOpenMicrophone(requestId: String) {
        // A teacher's request to open the microphone is accepted automatically, and then the UI is
        // told. The close requests below only notify the UI.
        engine.responseRemoteRequest(requestId, true, null)
        dispatchUI(ICRRoomUIEvent.EVENT_ACTION_TEACHER_NEED_REQUEST_OPEN_MICROPHONE)
    }

    override fun onTeacherRequestOpenCamera(requestId: String) {
        engine.responseRemoteRequest(requestId, true, null)
        dispatchUI(ICRRoomUIEvent.EVENT_ACTION_TEACHER_NEED_REQUEST_OPEN_CAMERA)
    }

    override fun onTeacherRequestCloseMicrophone(params: EngineEventParams) =
        dispatchUI(ICRRoomUIEvent.EVENT_ACTION_TEACHER_NEED_REQUEST_CLOSE_MICROPHONE)

    override fun onTeacherRequestCloseCamera() = dispatchUI(ICRRoomUIEvent.EVENT_ACTION_TEACHER_NEED_REQUEST_CLOSE_CAMERA)

    override fun onTeacherScreenShareStream(params: EngineEventParams) = dispatchEngine(ICREngineEvent.TEACHER_SCREEN_VIDEO_CHANGE, params)

    override fun onStudentScreenShareStream(params: EngineEventParams) = dispatchEngine(ICREngineEvent.STUDENT_SCREEN_VIDEO_CHANGE, params)

    /**
     * The event is chosen by hasStream: SELF_SCREEN_SHARING while a stream exists,
     * SELF_SCREEN_SHARE_FINISH when it ends.
     */
    override fun onSelfScreenShareStream(hasStream: Boolean) =
        dispatchEngine(if (hasStream) ICREngineEvent.SELF_SCREEN_SHARING else ICREngineEvent.SELF_SCREEN_SHARE_FINISH, impl().withoutUserIdParams())

    override fun onLiveModeChange(params: EngineEventParams) = dispatchEngine(ICREngineEvent.LIVE_MODE_CHANGE, params)

    /**
     * The list and user info come back through the observer, which feeds them to the room session.
     */
    override fun onNeedFetchUserInfoList() = engine.getUserList(0, observer)

    override fun onFetchUserInfoById(userid: String) = engine.getUserInfo(userid, observer)

    override fun onFirstFetchRoomAndUserInfo(params: EngineEventParams) = dispatchEngine(ICREngineEvent.FIRST_FETCH_INFO, params)
    //endregion
}
