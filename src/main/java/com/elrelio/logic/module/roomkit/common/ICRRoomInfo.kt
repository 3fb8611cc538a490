/*
 * Fixed snapshot of a room's name, id and all-user microphone lock.
 */
package com.elrelio.logic.module.roomkit.common

data class ICRRoomInfo(
    val roomName: String,
    val roomId: String,
    val isMicrophoneDisableForAllUser: Boolean
)
