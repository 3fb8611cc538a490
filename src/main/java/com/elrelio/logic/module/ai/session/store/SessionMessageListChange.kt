/*
 * Describes one change to a session's message list, either a full refresh or a single indexed
 * insert, update or remove, each carrying a scroll command that defaults to keeping the current
 * position.
 */
package com.elrelio.logic.module.ai.session.store

import com.elrelio.logic.module.ai.mdoel.AISessionMsg

sealed class SessionMessageListChange {
    data class RefreshAll(
        val messages: List<AISessionMsg>,
        val scroll: SessionScrollCommand = SessionScrollCommand.KeepPosition,
    ) : SessionMessageListChange()

    data class Insert(
        val index: Int,
        val message: AISessionMsg,
        val scroll: SessionScrollCommand = SessionScrollCommand.KeepPosition,
    ) : SessionMessageListChange()

    /**
     * Carries only the index, not the changed message.
     */
    data class Update(
        val index: Int,
        val scroll: SessionScrollCommand = SessionScrollCommand.KeepPosition,
    ) : SessionMessageListChange()

    data class Remove(
        val index: Int,
        val scroll: SessionScrollCommand = SessionScrollCommand.KeepPosition,
    ) : SessionMessageListChange()
}
