/*
 * Possible outcomes reported for a request to share the screen.
 */
package com.elrelio.logic.module.roomkit.engine

enum class ApplyScreenShareAction {
    APPLY_OTHER_SHARING, APPLY_OFTEN, APPLY_ACCEPTED, APPLY_REJECTED, APPLY_CANCELLED, APPLY_TIMEOUT, APPLY_ERROR
}
