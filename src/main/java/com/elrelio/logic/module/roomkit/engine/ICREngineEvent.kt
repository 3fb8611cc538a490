/*
 * Events an engine reports to its responders: errors and removal from the room, entering and
 * leaving, live mode changes, audio and video state, screen sharing, user presence, volume, and
 * microphone disabling.
 */
package com.elrelio.logic.module.roomkit.engine

enum class ICREngineEvent {
    ERROR,
    ERROR_ROOM_NOT_EXIST,
    KICKED_OFF_LINE,
    KICKED_OUT_OF_ROOM,
    ROOM_DISMISSED,

    ENTER_ROOM,
    EXIT_ROOM,
    ROOM_END,

    FIRST_FETCH_INFO,

    LIVE_MODE_CHANGE,
    USER_VIDEO_STATE_CHANGE,
    USER_AUDIO_STATE_CHANGE,


    TEACHER_SCREEN_VIDEO_CHANGE,
    STUDENT_SCREEN_VIDEO_CHANGE,
    SELF_SCREEN_SHARING, SELF_SCREEN_SHARE_FINISH,

    USER_ENTER_ROOM,
    USER_LEAVE_ROOM,

    USER_VOLUME_CHANGE,

    APPLY_SCREEN_SHARE,

    // 禁麦
    ALL_USER_MICROPHONE_DISABLE
}
