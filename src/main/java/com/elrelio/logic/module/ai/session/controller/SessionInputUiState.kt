/*
 * Immutable snapshot applied by SessionInputController.render; the defaults describe an enabled
 * text input with the default hint, no preset text and the icon shown.
 */
package com.elrelio.logic.module.ai.session.controller

import android.text.InputType

data class SessionInputUiState(
    val enabled: Boolean = true,
    val hint: String = DEFAULT_HINT,
    val inputType: Int = InputType.TYPE_CLASS_TEXT,
    val defaultText: String? = null,
    val showInputIcon: Boolean = true
) {
    companion object {
        const val DEFAULT_HINT = "有问题尽管问我"
        const val WAITING_HINT = "请等待AI回答完毕后继续提问"
        const val EXPIRED_HINT = "历史会话已过期"
    }
}
