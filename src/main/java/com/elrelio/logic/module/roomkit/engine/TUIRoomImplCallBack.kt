/*
 * Declares the notifications the engine layer sends up to its UI. Most carry an EngineState or an
 * EngineEventParams instead of SDK objects; only onAsyncUserVideoStateChanged takes SDK enum
 * types, as the SDK hands them (nullable). Open requests from the teacher carry a requestId, while close requests do
 * not, except that closing the microphone carries params.
 */
package com.elrelio.logic.module.roomkit.engine

import com.elrelio.logic.module.roomkit.common.EngineState
import com.tencent.cloud.tuikit.engine.room.TUIRoomDefine

/**
 * @desc: 房间引擎事件的观察者，由上层实现并提供UI的响应
 */
interface TUIRoomImplCallBack {

    //初始化状态给到上层
    fun onInitEngineState(engineState: EngineState)

    // 登录课堂成功
    fun onEnterSucceed()

    /**
     * Takes no arguments, so no room id or error detail is passed.
     */
    fun onErrorRoomNotExist()

    fun onTeacherInRoad()


    /**
     * Generic failure with no code or message.
     */
    fun onError()

    //成功退出课堂
    fun onExitSucceed()

    //您已被踢出房间通知
    fun onKickedOutOfRoom()

    //您的账号在其他终端登录，被踢下线
    fun onKickedOffLine()

    //房间被解散
    fun onRoomDismissed()

    // 房间用户个数统计
    fun onRoomUserCountChanged(engineState:EngineState)

    // 全员麦克风禁用状态变化
    fun onAllUserMicrophoneDisableChanged(params: EngineEventParams)


    // 用户视频状态变化
    fun onAsyncUserVideoStateChanged(
        userId: String,
        streamType: TUIRoomDefine.VideoStreamType?,
        hasVideo: Boolean,
        reason: TUIRoomDefine.ChangeReason?
    )


    // 远端用户进入房间
    fun onRemoteUserEnterRoom(params: EngineEventParams)

    // 远端用户离开房间
    fun onRemoteUserLeaveRoom(params: EngineEventParams)

    //音量变化
    fun onUserVoiceVolumeChanged(userId:String,volume:Int)


    // 用户音频状态变化
    fun onUserAudioStateChange(params: EngineEventParams)

    // 画面变化
    fun onUserVideoStateChange(params: EngineEventParams)

    //意外情况需要停止屏幕分享
    fun onHaveAnAccidentNeedStopScreenShare()

    //老师申请开麦
    fun onTeacherRequestOpenMicrophone(requestId:String)

    fun onTeacherRequestOpenCamera(requestId:String)

    //老师申请关麦
    fun onTeacherRequestCloseMicrophone(params: EngineEventParams)

    fun onTeacherRequestCloseCamera()

    /**
     *
     * 白板，摄像头，共享屏幕，相关触发事件
     */

    fun onTeacherScreenShareStream(params: EngineEventParams)

    fun onStudentScreenShareStream(params: EngineEventParams)

    /**
     * Only a flag for the local user, where the teacher and student variants take
     * EngineEventParams.
     */
    fun onSelfScreenShareStream(hasStream:Boolean)


    fun onLiveModeChange(params: EngineEventParams)


    /**
     * 用户信息获取
     */
    //获取 用户列表
    fun onNeedFetchUserInfoList()

    //获取 用户信息
    fun onFetchUserInfoById(userid: String)


    fun onFirstFetchRoomAndUserInfo(params: EngineEventParams)

}
