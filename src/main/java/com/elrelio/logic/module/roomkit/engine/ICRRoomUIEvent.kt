/*
 * Event keys as plain strings, the same type that ICRRoomUIEventResponder takes as uiEvent.
 */
package com.elrelio.logic.module.roomkit.engine

/**
 * Only the values serve as keys, so two constants with equal values could not be told apart;
 * renaming a constant leaves its key unchanged, but editing a value changes it.
 */
object ICRRoomUIEvent {
    //控制区初始化
    const val EVENT_UI_CONTROL_INIT = "control_init"



    //本地摄像头变化， 开启关闭都是一个事件
    const val EVENT_UI_CAMERA_CHANGE = "local_camera_open_or_close"

    //本地话筒变化， 开启关闭
    const val EVENT_UI_MICROPHONE_CHANGE = "local_Microphone_open_or_close"

    //房间内用户数量变化
    const val EVENT_UI_USER_COUNT_CHANGE = "user_count_change"



    //老师申请你开启麦克风请求
    const val EVENT_ACTION_TEACHER_NEED_REQUEST_OPEN_MICROPHONE = "need_request_open_microphone"
    //老师申请你开启摄像头
    const val EVENT_ACTION_TEACHER_NEED_REQUEST_OPEN_CAMERA = "need_request_open_camera"

    //老师申请你关闭麦克风
    const val EVENT_ACTION_TEACHER_NEED_REQUEST_CLOSE_MICROPHONE = "need_request_close_microphone"

    //老师申请你关闭摄像头
    const val EVENT_ACTION_TEACHER_NEED_REQUEST_CLOSE_CAMERA = "need_request_close_camera"


    //全员麦克风开关事件
    const val EVENT_UI_ALL_USER_MICROPHONE_DISABLE = "all_user_microphone_disable"

    //退出房间警告
    const val EVENT_UI_EXIT_ROOM_WARN = "exit_room_warn"

    //美颜开关事件
    const val EVENT_UI_BEAUTY_CHANGE = "local_beauty_open_or_close"

    //分享音频开关
    const val EVENT_UI_SHARING_AUDIO_OPEN = "sharing_audio_change"

    //申请分享屏幕开始
    const val EVENT_UI_APPLY_SCREEN_SHARE_START = "apply_screen_share_start"

    //申请分享屏幕结束
    const val EVENT_UI_APPLY_SCREEN_SHARE_END = "apply_screen_share_end"

    /**
     * Chat message count changed.
     */
    const val EVENT_UI_CHAT_COUNT_CHANGE = "chat_count_change"

    /**
     * Chat panel expanded or collapsed.
     */
    const val EVENT_UI_CHAT_EXPAND_CHANGE = "chat_expand_change"


}
