/*
 * Receives room-engine events from the Tencent TUIRoom SDK and hands them on to the TUIRoomImpl
 * passed in. The same instance is also the callback for user-list fetches, single user-info
 * fetches, stream playback and room exit, so one onError override answers all of them. Events tied
 * to a room id are dropped unless ICR.isInRoom accepts that id. Events whose key payload is null
 * are logged and then dropped rather than forwarded.
 */
package com.elrelio.logic.module.roomkit.engine

import com.blankj.utilcode.util.GsonUtils
import com.elneren.common.util.logD
import com.elrelio.logic.module.roomkit.common.ICR
import com.elrelio.logic.module.roomkit.common.isInRoom
import com.tencent.cloud.tuikit.engine.common.TUICommonDefine
import com.tencent.cloud.tuikit.engine.room.TUIRoomDefine
import com.tencent.cloud.tuikit.engine.room.TUIRoomObserver

class ICREngineObserver(private val roomImpl: TUIRoomImpl) : TUIRoomObserver(),
    TUIRoomDefine.GetUserListCallback,
    TUIRoomDefine.PlayCallback, TUIRoomDefine.GetUserInfoCallback, TUIExitRoomCallBack {

    private companion object {
        const val TAG = "--ICREngineObserver--"
    }

    /**
     * Overloaded with the user-info onSuccess below; this one takes the list result, which is
     * passed on even when null.
     */
    override fun onSuccess(result: TUIRoomDefine.UserListResult?) {
        logD("$TAG userList onSuccess ${GsonUtils.toJson(result?.userInfoList)}")
        roomImpl.setRoomUserList(result)

    }

    override fun onSuccess(userInfo: TUIRoomDefine.UserInfo?) {
        // A null user leaves roomImpl untouched.
        userInfo ?: return
        roomImpl.asyncUpdateUserInfo(userInfo)
    }

    override fun exitRoomCallback(isSuccess: Boolean) {
        // 退出房间回调
        logD("$TAG exitRoomCallback $isSuccess ")
        roomImpl.onExitRoom(isSuccess)
    }

    /**
     * Because this override replaces the default in TUIExitRoomCallBack, a failed exit is only
     * logged here and roomImpl.onExitRoom is never called with false; errors from list and info
     * fetches are likewise only logged.
     */
    override fun onError(errorCode: TUICommonDefine.Error?, message: String?) {
        logD("$TAG onError $errorCode $message")
    }
    
    // 您已被踢出房间
    override fun onKickedOutOfRoom(
        roomId: String?,
        reason: TUIRoomDefine.KickedOutOfRoomReason?,
        message: String?
    ) {
        // The base handler runs and the event is logged before a null reason stops forwarding.
        super.onKickedOutOfRoom(roomId, reason, message)
        logD("$TAG onKickedOutOfRoom $message  $reason")
        reason ?: return
        roomImpl.onKickedOutOfRoom(reason)
    }

    //您的账号在其他终端登录，被踢下线
    override fun onKickedOffLine(message: String?) {
        logD("$TAG onKickedOffLine $message ")
        roomImpl.onKickedOffLine()
    }

    override fun onRoomDismissed(roomId: String?, reason: TUIRoomDefine.RoomDismissedReason?) {
        super.onRoomDismissed(roomId, reason)
        logD("$TAG onRoomDismissed $roomId $reason ")
        roomImpl.onRoomDismissed()
    }


    override fun onRoomNameChanged(roomId: String?, roomName: String?) {
        // Renames from another room are ignored, as is a null name.
        if(!ICR.isInRoom(roomId)) return
        roomName?.let {
            logD("$TAG onRoomNameChanged $roomName ")
            roomImpl.onRoomNameChanged(roomName)
        }
    }


    override fun onUserVideoStateChanged(
        userId: String?,
        streamType: TUIRoomDefine.VideoStreamType?,
        hasVideo: Boolean,
        reason: TUIRoomDefine.ChangeReason?
    ) {
        logD("$TAG onUserVideoStateChanged $userId $streamType $hasVideo")
        // Any user id containing the text ignore is skipped, so both ignore_1 and abc_ignore are
        // dropped.
        if(userId == null || userId.contains("ignore")) return
        roomImpl.onUserVideoStateChanged(userId, streamType, hasVideo, reason)
    }

    override fun onUserAudioStateChanged(
        userId: String?,
        hasAudio: Boolean,
        reason: TUIRoomDefine.ChangeReason?
    ) {
        logD("$TAG onUserAudioStateChanged $userId $hasAudio $reason")
        userId ?: return
        roomImpl.onUserAudioStateChanged(userId, hasAudio, reason)
    }


    override fun onRequestReceived(request: TUIRoomDefine.Request?) {
        super.onRequestReceived(request)
        request ?: return
        roomImpl.onRequestReceived(request)
    }

    // 房间用户个数统计
    override fun onRoomUserCountChanged(roomId: String?, userCount: Int) {
        // Unlike the other room events, the count is forwarded without an ICR.isInRoom check on
        // roomId.
        super.onRoomUserCountChanged(roomId, userCount)
        logD("$TAG onRoomUserCountChanged $userCount ")
        roomImpl.onRoomUserCountChanged(userCount)
    }

    // 全员麦克风禁用状态变化
    override fun onAllUserMicrophoneDisableChanged(roomId: String?, isDisable: Boolean) {
        super.onAllUserMicrophoneDisableChanged(roomId, isDisable)
        if(!ICR.isInRoom(roomId)) return
        logD("$TAG onAllUserMicrophoneDisableChanged $isDisable ")
        roomImpl.onAllUserMicrophoneDisableChanged(isDisable)
    }

    override fun onRemoteUserLeaveRoom(roomId: String?, userInfo: TUIRoomDefine.UserInfo?) {
        // Leave and enter events both check the room first, then require user info.
        if(!ICR.isInRoom(roomId)) return
        userInfo ?: return
        logD("$TAG onRemoteUserLeaveRoom ${userInfo.userName} ")
        roomImpl.onRemoteUserLeaveRoom(userInfo)
    }

    override fun onRemoteUserEnterRoom(roomId: String?, userInfo: TUIRoomDefine.UserInfo?) {
        if(!ICR.isInRoom(roomId)) return
        userInfo ?: return
        logD("$TAG onRemoteUserEnterRoom ${userInfo.userName} " +
                "${userInfo.hasVideoStream} ${userInfo.hasAudioStream} ${userInfo.hasScreenStream}")
        roomImpl.onRemoteUserEnterRoom(userInfo)
    }



    //多人语音说话监听
    override fun onUserVoiceVolumeChanged(volumeMap: Map<String, Int>?) {
        // Volumes go out unlogged, and a null map is passed through as is.
        roomImpl.onUserVoiceVolumeChanged(volumeMap)
    }


    /**
     * Playback callbacks only log; nothing reaches roomImpl.
     */
    override fun onPlaying(url: String?) {
        logD("$TAG onPlaying $url ")

    }

    override fun onLoading(url: String?) {
        logD("$TAG onLoading $url ")
    }

    override fun onPlayError(url: String?, errorCode: TUICommonDefine.Error?, message: String?) {
        logD("$TAG onPlayError $url  $errorCode $message")
    }
}
