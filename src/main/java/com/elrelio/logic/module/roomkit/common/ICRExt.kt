/*
 * Derives room layout sizes from the app screen and holds the current room config in one
 * file-level variable that every ICR receiver shares. The seat column and main area split the
 * longer screen side, and chat height comes from the shorter side. The converters copy SDK room
 * and user info into ICR types.
 */
package com.elrelio.logic.module.roomkit.common

import com.blankj.utilcode.util.ScreenUtils
import com.tencent.cloud.tuikit.engine.room.TUIRoomDefine
import java.util.HashMap
import kotlin.math.max
import kotlin.math.min

private const val ICR_RATIO = 0.22788605f
private const val ICR_CHAT_RATIO = 0.6204082f
private const val ICR_SEAT_RATIO = 0.75f

/**
 * On a 2400 x 1080 screen, the seat column is 546 wide and the main area is 2400 - 546 = 1854, so
 * the two fill the longer side.
 */
fun ICR.fetchMainLayoutWidth(): Int {
    return (max(ScreenUtils.getAppScreenWidth(), ScreenUtils.getAppScreenHeight()) - fetchSeatLayoutWidth())
}

fun ICR.fetchSeatLayoutWidth(): Int {
    return (max(ScreenUtils.getAppScreenWidth(), ScreenUtils.getAppScreenHeight()) * ICR_RATIO).toInt()
}

/**
 * With a 546-wide seat column, this gives 546 * 0.75 = 409.5, truncated to 409.
 */
fun ICR.fetchSeatItemHeight(): Int {
    return (fetchSeatLayoutWidth() * ICR_SEAT_RATIO).toInt()
}

fun ICR.fetchChatHeight(): Int {
    // On a 2400 x 1080 screen, this gives 1080 * ICR_CHAT_RATIO, truncated to 670.
    return (min(ScreenUtils.getAppScreenWidth(), ScreenUtils.getAppScreenHeight()) * ICR_CHAT_RATIO).toInt()
}

fun ICR.fetchRoomConfig(): ICRRoomConfig {
    return _roomConfig
}

/**
 * Only one config exists per process; setRoomConfig replaces it, and isInRoom compares its roomId.
 */
private var _roomConfig: ICRRoomConfig = ICRRoomConfig()

fun ICR.setRoomConfig(room: ICRRoomConfig) {
    _roomConfig = room
}

fun ICR.isInRoom(inRoomId: String?): Boolean {
    return _roomConfig.roomId == inRoomId
}

fun TUIRoomDefine.RoomInfo.toICRRoomInfo(): ICRRoomInfo {
    return ICRRoomInfo(
        name,
        roomId,
        isMicrophoneDisableForAllUser
    )
}


@Suppress("UNCHECKED_CAST")
fun <T> HashMap<*, *>.ifContainsKey(key: String, defaultValue: T): T {
    // Returns the stored value when the key is present and the value is non-null after the cast;
    // otherwise it returns defaultValue.
    if (containsKey(key)) {
        (this[key] as? T)?.let {
            return it
        }
    }
    return defaultValue
}

@JvmName("toICRRoomInfoOf")
fun toICRRoomInfo(roomInfo: TUIRoomDefine.RoomInfo): ICRRoomInfo = roomInfo.toICRRoomInfo()

@JvmName("toICRUserInfoOf")
fun toICRUserInfo(userInfo: TUIRoomDefine.UserInfo, isTeacher: Boolean, isSelf: Boolean): ICRUserInfo =
    userInfo.toICRUserInfo(isTeacher, isSelf)

fun TUIRoomDefine.UserInfo.toICRUserInfo(isTeacher: Boolean, isSelf: Boolean): ICRUserInfo {
    return ICRUserInfo(
        userId,
        userName,
        avatarUrl,
        userRole.value,
        isMessageDisabled,
        hasAudioStream,
        hasVideoStream,
        hasScreenStream,
        isTeacher,
        isSelf
    )
}
