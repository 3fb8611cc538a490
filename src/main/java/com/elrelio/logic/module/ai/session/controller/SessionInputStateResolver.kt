/*
 * Maps the latest answer message to input UI state; with no message the input is enabled,
 * text-typed, with the default hint.
 */
package com.elrelio.logic.module.ai.session.controller

import android.text.InputType
import com.elrelio.service_lib.api.bean.AiAnswerMessageVo

class SessionInputStateResolver {
    fun resolve(latestMessage: AiAnswerMessageVo?): SessionInputUiState {
        val enabled = latestMessage?.inputEnableFlag ?: true
        // Order matters: a disabled message's own inputText wins, then msgFrom 1 gets
        // WAITING_HINT; a disabled message from elsewhere without inputText falls to DEFAULT_HINT.
        val hint = when {
            !enabled && !latestMessage?.inputText.isNullOrEmpty() -> latestMessage?.inputText ?: ""
            !enabled && latestMessage?.msgFrom == 1 -> SessionInputUiState.WAITING_HINT
            latestMessage?.inputText.isNullOrEmpty() -> SessionInputUiState.DEFAULT_HINT
            else -> latestMessage?.inputText ?: ""
        }
        return SessionInputUiState(
            enabled = enabled,
            hint = hint,
            inputType = latestMessage?.inputType.toInputType()
        )
    }

    /**
     * Only 1 gives numeric input; null or any other value gives text.
     */
    private fun Int?.toInputType(): Int {
        return when (this) {
            1 -> InputType.TYPE_CLASS_NUMBER
            else -> InputType.TYPE_CLASS_TEXT
        }
    }
}
