/*
 * Stateless view callback that disables input and sets an expired-history hint, passing null for
 * the input type and default text.
 */
package com.elrelio.logic.module.ai.constracts

internal object HistorySessionExpired : (MainSessionView) -> Unit {
    override fun invoke(viewNotify: MainSessionView) {
        viewNotify.onHandleInputViewState(
            enableInput = false,
            inputHint = "历史会话已过期",
            inputType = null,
            hasDefaultText = null
        )
    }
}
