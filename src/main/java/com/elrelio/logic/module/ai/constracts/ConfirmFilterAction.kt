/*
 * View action run after a filter is confirmed: it reports the first checked tag's type with the
 * message text, then shows the filter view again.
 */
package com.elrelio.logic.module.ai.constracts

import com.elrelio.logic.module.ai.mdoel.TagItem

/** 功能描述: 确认筛选后刷新
 */
internal class ConfirmFilterAction(private val checkList: List<TagItem>, private val msgContent: String) : (MainSessionView) -> Unit {
    override fun invoke(viewNotify: MainSessionView) {
        val tagItem = checkList.firstOrNull()
        // An empty check list, or a first tag with a null type, reports type 0.
        viewNotify.updateFilterFormSucceed(tagItem?.type ?: 0, msgContent)
        viewNotify.immediatelyShowFilterView()
    }
}
