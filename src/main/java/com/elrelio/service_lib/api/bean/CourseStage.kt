/*
 * Expandable stage row whose chapterList serves as its sub-items. Expansion changes always reach
 * the parent class, and are copied into cacheExpanded only when CatalogueTemp reports the player
 * is not active.
 */
package com.elrelio.service_lib.api.bean

import com.chad.library.adapter.base.entity.AbstractExpandableItem
import com.chad.library.adapter.base.entity.MultiItemEntity

data class CourseStage(
    var id: Int = 0,
    var title: String = "",
    var chapterList: MutableList<CourseChapter> = arrayListOf(),
    var downloadCheck: Boolean = false,
    var isFirst: Boolean = false,
    var isLast: Boolean = false,
    var cacheExpanded: Boolean = false,
) : AbstractExpandableItem<CourseChapter>(),
    MultiItemEntity {
    /**
     * Level and item type both return 17.
     */
    override fun getLevel(): Int = 17

    override fun getItemType(): Int = ITEM_TYPE_LEVEL_STAGE

    /**
     * Returns the live chapterList, not a copy, so changes to it change the sub-items.
     */
    override fun getSubItems(): MutableList<CourseChapter> = chapterList

    // 第一章是否有小节
    fun isNotEmptySection(): Boolean = chapterList.isNotEmpty() && chapterList.first().sectionList.isNotEmpty()

    // 是否有可选中的章
    fun canStageCheck(): Boolean = chapterList.count { it.canCheckChapter() } > 0

    override fun setExpanded(expanded: Boolean) {
        super.setExpanded(expanded)
        // 播放器内的展开状态不缓存
        if (!CatalogueTemp.isInPlayer)
            cacheExpanded = expanded
    }
}
