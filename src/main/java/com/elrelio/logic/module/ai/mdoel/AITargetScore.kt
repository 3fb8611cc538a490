/*
 * Wraps one AiAimScore as message content.
 */
package com.elrelio.logic.module.ai.mdoel

import com.elrelio.service_lib.api.bean.AiAimScore

data class AITargetScore(
    val score: AiAimScore
) : AIContent {

}
