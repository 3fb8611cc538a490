/*
 * Sealed set of navigation commands; each data class carries only its own arguments, and params
 * and url may be null.
 */
package com.elrelio.logic.module.ai.session.result

import com.elrelio.logic.module.ai.session.config.EntranceType

sealed class SessionNavigateCommand {
    data class OpenNewPage(
        val finish: Boolean,
        val type: EntranceType,
        val params: Any?
    ) : SessionNavigateCommand()

    data class OpenImagePreview(val imageUrl: String) : SessionNavigateCommand()

    data class OpenRouterUrl(val url: String?) : SessionNavigateCommand()
}
