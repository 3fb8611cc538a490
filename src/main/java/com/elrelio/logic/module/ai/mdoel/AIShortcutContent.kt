/*
 * Shortcut types offered for the message identified by msgId.
 */
package com.elrelio.logic.module.ai.mdoel

import com.elrelio.service_lib.api.bean.ShortcutType

data class AIShortcutContent(
    val msgId: Int,
    val shortcuts: List<ShortcutType>
) : AIContent {

}
