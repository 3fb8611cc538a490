/*
 * Sealed set of states for a session's business panel: nothing shown, a school filter card with
 * expand flags, free-chat entrance visibility, or a deep-thinking toggle.
 */
package com.elrelio.logic.module.ai.session.controller

import com.elrelio.logic.module.ai.mdoel.FilterCardConfig

sealed class SessionBusinessPanelState {
    object Empty : SessionBusinessPanelState()

    data class SelectSchoolFilter(
        val config: FilterCardConfig?,
        val expanded: Boolean,
        val hideExpandBtn: Boolean
    ) : SessionBusinessPanelState()

    data class FreeChatEntrances(val visible: Boolean) : SessionBusinessPanelState()

    data class AiQaDeepThinking(val checked: Boolean) : SessionBusinessPanelState()
}
