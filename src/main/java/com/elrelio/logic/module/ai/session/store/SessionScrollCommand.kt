/*
 * Scroll commands for the chat list; FollowStreaming carries a height value, the other commands
 * carry nothing.
 */
package com.elrelio.logic.module.ai.session.store

/** 聊天列表的滚动命令。 */
sealed class SessionScrollCommand {
    object KeepPosition : SessionScrollCommand()

    object ToBottom : SessionScrollCommand()

    object CheckScrollDownVisible : SessionScrollCommand()

    data class FollowStreaming(
        val height: Int,
    ) : SessionScrollCommand()
}
