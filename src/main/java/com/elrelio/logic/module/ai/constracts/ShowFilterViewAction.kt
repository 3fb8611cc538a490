package com.elrelio.logic.module.ai.constracts

/**
 * 功能描述: 立即显示筛选视图
 */
internal val ShowFilterViewAction: (MainSessionView) -> Unit = {
    it.immediatelyShowFilterView()
}
