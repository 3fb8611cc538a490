package com.elrelio.logic.module.ai.constracts

/**
 * 功能描述: 显示AI会话
 */
internal val ShowAiSessionViewForHistoryOrQues: (MainSessionView) -> Unit = { it.showAISessionView() }
