/*
 * Integer codes for the session content state: guide, focused input, message list.
 */
package com.elrelio.logic.module.ai.session.config

object SessionContentState {
    const val STATE_GUIDE = 1
    const val STATE_FOCUSED = 2
    const val STATE_SESSION = 3
}
