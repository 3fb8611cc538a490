/*
 * Sends player, live, network and general messages through one switchable printLog gate. Each
 * message is formatted as a description plus a params text and handed to the shared
 * logV/logI/logW/logE/logA helpers. The player extension variants add the player's orientation,
 * playing flag and section id, read at call time. The Intent and throwable variants call the
 * helpers directly; of these, only the Intent variant checks the switch.
 */
package com.elrelio.logic.sys.utils

import android.content.Intent
import android.util.Log
import com.elneren.common.util.logA
import com.elneren.common.util.logE
import com.elneren.common.util.logI
import com.elneren.common.util.logV
import com.elneren.common.util.logW
import com.elrelio.logic.module.player.MBATXVodPlayer
import com.elrelio.logic.module.player.mdoel.PlayerOperationEvent
import com.elrelio.logic.sys.network.ConnectType

/**
 * Master switch, read by printLog and printIntentLog.
 */
private var isEnableLog = true

/**
 * Priorities with no branch here, such as Log.DEBUG, fall through the when and print nothing.
 */
private fun printLog(priority: Int, enableStack: Boolean, content: String) {
    if (isEnableLog) {
        when (priority) {
            Log.VERBOSE -> logV(enableStack, content)
            Log.INFO -> logI(enableStack, content)
            Log.WARN -> logW(enableStack, content)
            Log.ERROR -> logE(enableStack, content)
            Log.ASSERT -> logA(enableStack, content)
        }
    }
}

/**
 * The lambdas keep the message lazy, so only the branch that ifValue picks is built. Example: a
 * false condition prints the key, two spaces, then "network disconnect".
 */
private fun logIIF(
    ifValue: () -> Boolean,
    key: String,
    valueWhenTrue: () -> String,
    valueWhenFalse: () -> String
) {
    printLog(Log.INFO, false, "$key  ${if (ifValue()) valueWhenTrue() else valueWhenFalse()}")
}

/**
 * 网络变化
 */
fun printNetworkChangeLog(isAvailable: Boolean, connectType: ConnectType) {
    logIIF(
        { isAvailable },
        "OnNetworkChange:(${connectType.name})",
        { "network connect" },
        { "network disconnect" }
    )
}

/**
 * 对用户主动操作播放器进行Log记录
 */
fun MBATXVodPlayer.printOperationPlayerLog(
    event: PlayerOperationEvent,
    obg: Any? = null
) {
    // playerState holds the isPlaying() result, so it logs true or false rather than a state name.
    printLog(
        Log.INFO, false,
        "VideoPlayerOperation: ${event.description} | params:${obg} | isLandscape:${isLandscape} | playerState:${isPlaying()} | sectionId:${fetchSectionId()}"
    )
}

/**
 * 对用户主动操作播放器进行Log记录
 */
fun MBATXVodPlayer.printOperationPlayerLog(
    description: String,
    obg: Any? = null
) {
    printLog(
        Log.INFO, false,
        "VideoPlayerOperation: ${description} | params:${obg} | isLandscape:${isLandscape} | playerState:${isPlaying()} | sectionId:${fetchSectionId()}"
    )
}

/**
 * 对播放器回调进行Log记录
 */
fun MBATXVodPlayer.printPlayerCallbackLog(description: String, obg: Any? = null) {
    printLog(
        Log.INFO, false,
        "VideoPlayerCallback: $description | params:${obg} | isLandscape:${isLandscape} | playerState:${isPlaying()} | sectionId:${fetchSectionId()}"
    )
}

/**
 * 对用户主动操作播放器进行Log记录
 */
fun printOperationPlayerLog(description: String, obg: Any? = null) {
    printLog(Log.INFO, false, "VideoPlayerOperation: $description | params:${obg}")
}

/**
 * 播放器相关信息
 */
fun printPlayerInfoLog(description: String, obg: Any? = null) {
    printLog(Log.INFO, false, "VideoPlayerInfo: $description | params:${obg}")
}

/**
 * 播放器相关错误
 */
fun printPlayerErrorLog(description: String, obg: Any? = null) {
    printLog(Log.ERROR, false, "VideoPlayerError: $description | params:${obg}")
}

// String receiver forms of the two above.
@JvmName("printStringPlayerInfoLog")
fun String.printPlayerInfoLog(obg: Any? = null) = printPlayerInfoLog(this, obg)

@JvmName("printStringPlayerErrorLog")
fun String.printPlayerErrorLog(obg: Any? = null) = printPlayerErrorLog(this, obg)

/**
 * 直播播放器相关信息
 */
fun printLiveInfoLog(description: String, obg: Any? = null) {
    printLog(Log.INFO, false, "LivePlayerInfo: $description | params:${obg}")
}

/**
 * 条件满足时打印信息
 */
fun printInfoLogIf(description: String, obg: Any? = null, ifValue: () -> Boolean) {
    // The condition is checked first, so a false result skips both building the string and logging
    // it.
    if (ifValue()) printLog(Log.INFO, false, "$description | params:${obg}")
}

/**
 * 条件满足时打印错误信息
 */
fun printErrorLogIf(description: String, obg: Any? = null, ifValue: () -> Boolean) {
    if (ifValue()) printLog(Log.ERROR, false, "$description | params:${obg}")
}

/**
 * 打印Intent信息
 */
fun Intent.printIntentLog(description: String) {
    // Passes the Intent itself to logI rather than a formatted string.
    if (isEnableLog) logI(false, description, this)
}

/**
 * String 打印相关信息
 */
fun printInfoLog(description: String, obg: Any? = null) {
    printLog(Log.INFO, false, "$description | params:${obg}")
}

/**
 * String 打印错误信息
 */
fun printErrorLog(description: String, obg: Any? = null) {
    printLog(Log.ERROR, false, "$description | params:${obg}")
}

@JvmName("printStringErrorLog")
fun String.printErrorLog(obg: Any? = null) = printErrorLog(this, obg)

/**
 * Unlike the string variants, this ignores isEnableLog. It logs the exception with an optional
 * message.
 */
fun Exception.printErrorLog(message: String? = null) {
    logE(false, message, this)
}

/**
 * For an Exception receiver, Kotlin picks the more specific overload above.
 */
fun Throwable.printErrorLog(message: String? = null) {
    logE(false, message, this)
}

/**
 * The form that passes the throwable as the first argument.
 */
@JvmName("printThrowableErrorLog")
fun printErrorLog(throwable: Throwable, message: String? = null) = throwable.printErrorLog(message)

// Forms that pass the player or the intent as the first argument.
@JvmName("printOperationPlayerLogOf")
fun printOperationPlayerLog(player: MBATXVodPlayer, event: PlayerOperationEvent, obg: Any? = null) =
    player.printOperationPlayerLog(event, obg)

@JvmName("printOperationPlayerLogOf")
fun printOperationPlayerLog(player: MBATXVodPlayer, description: String, obg: Any? = null) =
    player.printOperationPlayerLog(description, obg)

@JvmName("printPlayerCallbackLogOf")
fun printPlayerCallbackLog(player: MBATXVodPlayer, description: String, obg: Any? = null) =
    player.printPlayerCallbackLog(description, obg)

@JvmName("printIntentLogOf")
fun printIntentLog(intent: Intent, description: String) = intent.printIntentLog(description)
