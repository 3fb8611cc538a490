/*
 * String keys for user actions on the class view: back, input, microphone, camera, beauty,
 * screen-share and chat operations, plus a sent-message result. Each constant is only a string
 * value, so two with the same value could not be told apart.
 */
package com.elrelio.logic.module.roomkit.engine

object ViewOperationEvent {

    //返回键
    const val EVENT_OPERATION_BACK = "back"

    //弹出输入法
    const val EVENT_OPERATION_OPEN_INPUT = "show_input"

    //打开话筒
    const val EVENT_OPERATION_OPEN_MICROPHONE = "open_microphone"
    //关闭话筒
    const val EVENT_OPERATION_CLOSE_MICROPHONE = "close_microphone"
    //打开摄像头
    const val EVENT_OPERATION_OPEN_CAMERA = "open_camera"
    //关闭摄像头
    const val EVENT_OPERATION_CLOSE_CAMERA = "close_camera"
    //打开美颜
    const val EVENT_OPERATION_OPEN_BEAUTY = "open_beauty"
    //关闭美颜
    const val EVENT_OPERATION_CLOSE_BEAUTY = "close_beauty"
    //申请共享屏幕
    const val EVENT_OPERATION_APPLY_SCREEN_SHARE = "apply_screen_sharing"
    //打开聊天列表
    const val EVENT_OPERATION_OPEN_CHAT = "close_chat"
    //关闭聊天列表
    const val EVENT_OPERATION_CLOSE_CHAT = "open_chat"
    //消息发送成功
    const val EVENT_OPERATION_SEND_MSG_SUC = "send_msg_suc"
}
