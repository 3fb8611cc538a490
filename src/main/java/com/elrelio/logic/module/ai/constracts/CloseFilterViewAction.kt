package com.elrelio.logic.module.ai.constracts

/**
 * 功能描述: 关闭筛选悬浮窗
 */
internal val CloseFilterViewAction: (MainSessionView) -> Unit = {
    it.closeFilterView()
}
