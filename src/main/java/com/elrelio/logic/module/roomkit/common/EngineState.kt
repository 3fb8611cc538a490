/*
 * Mutable holder of in-room RTC status: camera, microphone, beauty and audio-sharing flags, chat
 * and user counts, and the previous microphone state. clear() restores the constructor defaults so
 * one instance can be reused for the next room.
 */
package com.elrelio.logic.module.roomkit.common

/**
 * RTC 房间内的一些状态信息
 */
data class EngineState(
    /** 在房间里中时，是否已打开摄像头 */
    var isOpenCamera: Boolean = true,
    /** 在房间里中时，是否已打开麦克风 */
    var isOpenMicrophone: Boolean = true,
    /** 是否已打开美颜 */
    var isOpenBeauty: Boolean = true,
    /** 是否在分享音频 */
    var isOpenSharingAudio: Boolean = false,
    /** 聊天数量 */
    var chatCount: Int = 0,
    /** 聊天是否已展开 */
    var chatUnfold: Boolean = false,
    /** 当前房间里的人数 */
    var userCount: Int = 0,
    /** 是否全体禁麦 */
    var isMicrophoneDisableForAllUser: Boolean = false,
    /** 上一次麦克风所处的状态 */
    var lastMicrophoneState: Int = LAST_MICROPHONE_STATE_NONE,
) {
    /**
     * Values for lastMicrophoneState; NONE matches its default of -1.
     */
    companion object {
        /** 未设置 */
        const val LAST_MICROPHONE_STATE_NONE = -1
        /** 上一次麦克风静音 */
        const val LAST_MICROPHONE_STATE_CLOSE = 0
        /** 上一次麦克风开启 */
        const val LAST_MICROPHONE_STATE_OPEN = 1
    }

    /** 上一次麦克风是否处于开启状态 */
    fun isLastMicrophoneOpen() = lastMicrophoneState == LAST_MICROPHONE_STATE_OPEN

    /**
     * Caps the badge text: 99 gives "99", while 100 or more gives "99+"; negative counts print as
     * they are.
     */
    fun chatCountStr(): String {
        return if (chatCount < 100) {
            "$chatCount"
        } else {
            "99+"
        }
    }

    /** 清除设置的数据状态 */
    fun clear() {
        isOpenCamera = true
        isOpenMicrophone = true
        isOpenBeauty = true
        chatCount = 0
        chatUnfold = false
        userCount = 0
        isMicrophoneDisableForAllUser = false
        isOpenSharingAudio = false
        // Resets to NONE, so isLastMicrophoneOpen() returns false until a state is recorded.
        lastMicrophoneState = LAST_MICROPHONE_STATE_NONE
    }

}
