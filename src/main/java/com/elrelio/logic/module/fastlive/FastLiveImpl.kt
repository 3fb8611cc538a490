/*
 * Ties together a chat-room session, two stream players and audio focus for a live room, and
 * reports everything through one onFastLiveListener. enter stores the group id, liveType and
 * camera flag, and joinAVChat then builds an AVChatRoomManager whose callbacks forward to the
 * listener. Audio, the FastLiveManager players and group info sync are set up only after the join
 * succeeds, so playback, volume and snapshot calls do nothing before that. Player callbacks set
 * isMainConnected and isSubConnected, and these, with liveType and openCamera, decide
 * clientLiving. Teardown always runs players, then audio, then chat.
 */
package com.elrelio.logic.module.fastlive

import android.content.Context
import com.elneren.common.Utils
import com.elneren.common.util.logD
import com.elrelio.logic.module.fastlive.manager.AVChatRoomManager
import com.elrelio.logic.module.fastlive.manager.AudioManager
import com.elrelio.logic.module.fastlive.manager.FastLiveManager
import com.elrelio.logic.module.fastlive.view.LiveMsgStyleType
import com.elrelio.logic.sys.utils.Weak
import com.elrelio.service_lib.api.bean.LiveRole
import com.tencent.rtmp.ui.TXCloudVideoView
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.async
import kotlinx.coroutines.launch
import kotlin.coroutines.resume
import kotlin.coroutines.suspendCoroutine

/**
 * 快速直播接口实现
 * 实现AVChat & FastLive
 */
class FastLiveImpl {
    // 聊天实例
    private var timManager: AVChatRoomManager? = null

    // 是否已加入聊天室
    private var joinAVChat = false

    // 直播实例
    private var fastLiveManager: FastLiveManager? = null

    // 音频管理
    private var audioManager: AudioManager? = null


    // 监听器
    var onFastLiveListener: OnFastLiveListener? = null

    // 消息样式
    var msgStyleType = LiveMsgStyleType.LMS_NONE.type

    // AVChatId
    private var avChatId: String = ""

    // liveType
    private var liveType: Int = -1
    // 是否开启摄像头
    private var openCamera = false

    /**
     * Kept here so the roles outlive each manager: joinAVChat hands them to every new
     * AVChatRoomManager, and setUserRole forwards them to the current one.
     */
    private val roles = arrayListOf<LiveRole>()

    // 前台后台标志
    private var isNotForeground = false

    // 生命周期
    fun release() {
        // Goes through the synchronous exit, which also clears avChatId, so a later enter with the
        // same group takes the fresh-join branch.
        exit()
    }

    /**
     * 进入直播间
     * @param groupId 群ID
     */
    fun enter(groupId: String, liveType: Int, openCamera: Boolean) {
        // An empty id is ignored without tearing anything down.
        if (groupId.isEmpty()) {
            return
        }
        // For the same group, a call made while clientLiving is true is dropped. Otherwise the
        // session is rejoined after the asynchronous exit finishes. exit(onEnd) does not reset the
        // connection flags, so they are cleared here before joining.
        if (avChatId == groupId) {
            if (!clientLiving) {
                exit {
                    this@FastLiveImpl.avChatId = groupId
                    this@FastLiveImpl.isSubConnected = false
                    this@FastLiveImpl.isMainConnected = false
                    this@FastLiveImpl.liveType = liveType
                    this@FastLiveImpl.openCamera = openCamera
                    joinAVChat()
                }
            }
        } else {
            // A different group first leaves the current room at once (players, audio and chat),
            // then records the new parameters and joins.
            exit()
            avChatId = groupId
            this.liveType = liveType
            this.openCamera = openCamera
            joinAVChat()
        }
    }

    /**
     * Changes only the inputs that clientLiving and the stream callbacks read, without touching
     * the players, so the effect shows on the next callback or check.
     */
    fun changeTypeOrOpenCamera(liveType: Int, openCamera: Boolean) {
        this.liveType = liveType
        this.openCamera = openCamera
    }

    /**
     * 设置用户角色
     */
    fun setUserRole(list: List<LiveRole>?) {
        // The list replaces the roles rather than merging with them, and a null list leaves no
        // roles.
        roles.clear()
        if (null != list) {
            roles.addAll(list)
        }
        timManager?.setUserRole(roles)
    }

    /**
     * 是否在直播
     */
    val clientLiving: Boolean
        get() = (isMainConnected && isSubConnected) || (liveType == 3 && openCamera)

    /**
     * 进入聊天室
     */
    private fun joinAVChat() {
        // Listeners are registered before join is started. The success callback calls
        // syncGroupInfo on this new manager directly, not through timManager.
        val chatRoomManager = AVChatRoomManager(avChatId).apply {
            // 设置用户角色
            setUserRole(roles)
            // 事件分发
            onLiveEnd = { onFastLiveListener?.onLiveEnd() }
            onMuteStateChanged = { onFastLiveListener?.onMuteStateChanged(it) }
            onImUserChanged = { onFastLiveListener?.onImUserChanged(it) }
            onNewMessage = { msg, isLiveShopping -> onFastLiveListener?.onNewMessage(msg, isLiveShopping) }
            onUpdateMessage = { onFastLiveListener?.onUpdateMessage(it) }
            onCoupon = { coupon -> onFastLiveListener?.onCoupon(coupon) }
            onMarkNote = { note -> onFastLiveListener?.onMarkNote(note) }
            onExchange = { code -> onFastLiveListener?.onExchange(code)}
            onLiveShopping = { shopping -> onFastLiveListener?.onLiveShopping(shopping) }
            onMemberCountUpdate = { onFastLiveListener?.onMemberCountUpdate(it)}
            onMemberJoin = { onFastLiveListener?.onMemberJoin(it) }
            onMemberQuit = { onFastLiveListener?.onMemberQuit(it) }
            onGroupNotification = { onFastLiveListener?.onGroupNotification(it) }
            onLiveShoppingChange = { type, _roId ->
                onFastLiveListener?.onLiveShoppingChange(type, _roId)
            }
            onLiveSwitchStream = { fastLiveInfo ->
                logD("onLiveSwitchStream $fastLiveInfo")
                // The branch is chosen by the event's liveType, not by this object's liveType
                // field. 0 stops the players and reports no stream; any other value stops them and
                // forwards the new info, and 2 also reports loading.
                when (fastLiveInfo.liveType) {
                    0 -> {
                        // 直播结束：停止拉流
                        stopStream()
                        onFastLiveListener?.onNoStreamInRoom()
                    }
                    else -> {
                        // 直播地址变更：停止拉流并通知外部
                        stopStream()
                        onFastLiveListener?.onLiveSwitchStream(fastLiveInfo)
                        if (fastLiveInfo.liveType == 2) {
                            // liveType==2 时通知加载中
                            onFastLiveListener?.onLiveLoading(true)
                        }
                    }
                }
            }
            // 注册消息监听
            registerMessageListener()
            // 注册群主动通知
            registerGroupEventListener()
            // 加入聊天室
            join({
                // 加入成功
                joinAVChat = true
                // 设置音频通道
                initAudio()
                // 播放器初始化
                initFastLive()
                // 同步群信息
                syncGroupInfo()
                // The listener hears of the join only after audio and the players exist, so
                // onFastLiveViewInit always arrives before onTimChatJoinSuccess.
                onFastLiveListener?.onTimChatJoinSuccess()
            }, {
                // 加入失败
                joinAVChat = false
                // After a failed join, no audio or players are created, and the managers that
                // depend on them stay null.
                onFastLiveListener?.onTimChatJoinError()
            })
        }
        // Assigned after join has been started.
        timManager = chatRoomManager
    }

    /**
     * 退出直播间（带结束监听）
     */
    fun exit(onEnd: (() -> Unit)?) {
        // Runs on the main dispatcher in GlobalScope, so it is tied to no lifecycle. Players and
        // audio are released at once, but onEnd waits for the chat quit. avChatId is left
        // unchanged.
        GlobalScope.launch(Dispatchers.Main) {
            unInitFastLive()
            unInitAudio()
            // suspendQuitTimForChat resumes on both success and error, so onEnd runs even when the
            // quit fails.
            val deferred = async { suspendQuitTimForChat() }
            deferred.await()
            onEnd?.invoke()
        }
    }

    /**
     * 退出直播间（不带结束监听）
     */
    private fun exit() {
        // Does not wait for the quit result; the state below is reset immediately.
        unInitFastLive()
        unInitAudio()
        quitTimForChat()
        avChatId = ""
        isSubConnected = false
        isMainConnected = false
    }

    /****************** 快速直播 **********************/
    // 是否连接（主副等同）
    private var isMainConnected = false
    /**
     * Set by the pull-success callbacks and cleared by disconnect, stopStream and exit.
     */
    private var isSubConnected = false
    private fun initFastLive() {
        // Both views are recreated on every init from the application context.
        val mainView = TXCloudVideoView(content)
        val subView = TXCloudVideoView(content)
        val liveManager = FastLiveManager().apply {

            // 设置主副渲染视图
            setMainRenderView(mainView)
            setSubRenderView(subView)

            // 拉流错误
            onPullStreamError = { onFastLiveListener?.onPullStreamError() }

            // The flag means main when true and sub when false. liveType 0 ignores disconnects,
            // and liveType 3 treats any disconnect as main. Example: with liveType 1, a sub drop
            // while main is connected and openCamera is false sets isSubConnected false and
            // reports no stream.
            onStreamDisconnect = {
                when(liveType) {
                    0 -> {
                    }
                    3 -> {
                        isMainConnected = false
                        onFastLiveListener?.onNoStreamInRoom()
                    }
                    else -> {
                        when(it) {
                            true -> {
                                isMainConnected = false
                                onFastLiveListener?.onNoStreamInRoom()
                            }
                            else -> {
                                isSubConnected = false
                                // 主流仍连接且未开摄像头时提示无流
                                if (isMainConnected && !openCamera) {
                                    onFastLiveListener?.onNoStreamInRoom()
                                }
                            }
                        }
                    }
                }
            }

            // 拉流成功
            onPullStreamSuccess = {
                // For liveType 3, any success sets the main flag from openCamera, whichever stream
                // succeeded. A sub success also makes sub the audible stream, and onLiveStart is
                // never sent from this branch.
                if (liveType == 3) {
                    when(openCamera) {
                        true -> {
                            isMainConnected = true
                            onFastLiveListener?.onPullStreamSuccess()
                        }
                        else -> {
                            isMainConnected = false
                            onFastLiveListener?.onNoStreamInRoom()
                        }
                    }
                    // 副流拉取成功时静音主流、放开副流
                    when(it) {
                        false -> {
                            fastLiveManager?.muteStreamByMain()
                            fastLiveManager?.unMuteStreamBySub()
                        }
                        else -> {}
                    }
                } else {
                    // Every success here leaves only main audible. Example: main succeeds first,
                    // so isMainConnected is true and clientLiving is false. When sub succeeds with
                    // openCamera false, both onPullStreamSuccess and onLiveStart fire.
                    fastLiveManager?.muteStreamBySub()
                    fastLiveManager?.unMuteStreamByMain()
                    when(it) {
                        true -> {
                            isMainConnected = true
                            onFastLiveListener?.onPullStreamSuccess()
                        }
                        else -> {
                            isSubConnected = true
                            // 主流已连接且未开摄像头时通知拉流成功
                            if (isMainConnected && !openCamera) {
                                onFastLiveListener?.onPullStreamSuccess()
                            }
                        }
                    }
                    // 处于直播状态时通知开播
                    if (clientLiving) {
                        onFastLiveListener?.onLiveStart()
                    }
                }
            }

            // 加载状态
            onLiveLoading = { isLoading ->
                onFastLiveListener?.onLiveLoading(isLoading)
            }

            // 截图完成
            onSnapshot = { bitmap ->
                onFastLiveListener?.onSnapshotComplete(bitmap)
            }

        }

        // fastLiveManager is assigned only after this call, so a pull requested from inside
        // onFastLiveViewInit reaches a null manager and does nothing.
        onFastLiveListener?.onFastLiveViewInit(mainView, subView)
        fastLiveManager = liveManager
    }

    /**
     * Does nothing until a join has succeeded and after exit.
     */
    fun pullMainStream(url: String) {
        fastLiveManager?.startMainLivePlay(url)
    }

    fun pullSubStream(url: String) {
        fastLiveManager?.startSubLivePlay(url)
    }

    /**
     * 关闭直播
     */
    private fun unInitFastLive() {
        // Stops playback and drops the manager; the next initFastLive builds a new one with new
        // views.
        fastLiveManager?.stopLive()
        fastLiveManager = null
    }


    /********************** 音频 ***********************/
    private fun initAudio() {
        val newAudioManager = AudioManager().apply {
            onFocusGain = {
                // 获取音频焦点
                fastLiveManager?.resumeLive()
            }
            onFocusLoseTransient = {
                fastLiveManager?.pauseLive()
            }
            // The receiver and focus taken here are undone by unInitAudio.
            registerVolumeReceiver()
            requestFocus()
        }
        audioManager = newAudioManager
    }

    /**
     * Marks the pause as coming from the background, so that onRecoverForeground will resume it.
     */
    fun onBackground() {
        isNotForeground = true
        fastLiveManager?.pauseLive()
    }

    fun onRecoverForeground() {
        // A resume happens only after onBackground. A pause made by pauseLive while in the
        // foreground is not undone here, and repeated calls resume only once.
        if (!isNotForeground) {
            return
        }
        isNotForeground = false
        fastLiveManager?.resumeLive()
    }

    /**
     * 释放音频
     */
    private fun unInitAudio() {
        // Both steps run only if audio was set up. The reference is then cleared, so the volume
        // getters return null.
        audioManager?.let {
            it.unregisterVolumeReceiver()
            it.abandonFocus()
        }
        audioManager = null
    }

    private fun muteAudio() {
        // Chooses the same stream that pull success leaves audible: sub for liveType 3, main
        // otherwise.
        when (liveType) {
            3 -> {
                fastLiveManager?.muteStreamBySub()
            }
            else -> {
                fastLiveManager?.muteStreamByMain()
            }
        }
    }

    private fun reMuteAudio() {
        when (liveType) {
            3 -> {
                fastLiveManager?.unMuteStreamBySub()
            }
            else -> {
                fastLiveManager?.unMuteStreamByMain()
            }
        }
    }

    /**************** 退出聊天室同步操作 ********************/
    private suspend fun suspendQuitTimForChat(): Boolean = suspendCoroutine {
        // Both outcomes resume with true, so the result never carries failure.
        quitTimForChat({
            it.resume(true)
        }, {
            it.resume(true)
        })
    }

    /**
     * 离开聊天室
     */
    private fun quitTimForChat(onSuccess: (() -> Unit)? = null, onError: (() -> Unit)? = null) {
        // Listeners are removed before quitting so that no more events reach the listener. The
        // reference and joinAVChat are cleared at once, without waiting for the quit to finish.
        // With no chat to quit, onSuccess runs at once.
        timManager?.let {
            it.unregisterMessageListener()
            it.unregisterGroupEventListener()
            it.quite(onSuccess, onError)
        } ?: onSuccess?.invoke()
        timManager = null
        joinAVChat = false
    }

    /****************** 消息发送 **********************/
    fun sendMsg(msg: String?,
                isShield: Boolean,
                onSuccess: () -> Unit,
                onLimited: () -> Unit,
                onSilent: () -> Unit,
                onMuted: () -> Unit,
                onError: () -> Unit) {
        // The current msgStyleType goes with every message. With no manager, none of the callbacks
        // are invoked.
        timManager?.sendMsg(msg, isShield, msgStyleType, onSuccess, onLimited, onSilent, onMuted, onError)
    }

    fun sendQrCodeMsg(
        msg: String?,
        onSuccess: () -> Unit,
        onLimited: () -> Unit,
        onError: () -> Unit
    ) {
        timManager?.sendQrCodeMsg(msg, onSuccess, onLimited, onError)
    }

    /**************** 音量设置 ******************/
    fun getVolume(): Int? {
        // Returns null before a successful join or after exit.
        return audioManager?.currVolume
    }

    fun setVolume(volume: Int?) {
        // A null volume is ignored, and so is any volume set while there is no audio manager.
        if (null != volume) {
            audioManager?.currVolume = volume
        }
    }

    fun getVolumePercent(): Float? {
        return audioManager?.currVolumePercent
    }

    fun setVolumePercent(volumePercent: Float?) {
        if (null != volumePercent) {
            audioManager?.currVolumePercent = volumePercent
        }
    }

    /****************** 公共操作 *********************/
    fun pauseLive() {
        fastLiveManager?.pauseLive()
    }

    fun resumeLive() {
        fastLiveManager?.resumeLive()
    }

    /****************** 截图 ***********************/
    fun snapshot() {
        fastLiveManager?.snapshot()
    }

    /***************** 获取群公告 *******************/
    fun fetchGroupNotification() {
        // Reuses the group info sync, but sends its result to onClickGroupNoticeCallBack instead.
        timManager?.syncGroupInfo {
            onFastLiveListener?.onClickGroupNoticeCallBack(it)
        }
    }

    /**
     * Unlike unInitFastLive, keeps the manager, so later pulls can restart on it.
     */
    private fun stopStream() {
        isSubConnected = false
        isMainConnected = false
        fastLiveManager?.stopLive()
    }

    /**
     * The application context, supplied through the Weak delegate, is used only to build render
     * views.
     */
    private val content : Context by Weak { Utils.app.applicationContext }
}
