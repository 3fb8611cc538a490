package com.elrelio.logic.module.ai.mdoel

/**
 * 是否开启深度思考
 * */
data class AIThinkingState(
    val enableDeepThinking: Boolean,
) : AIContent {

}
