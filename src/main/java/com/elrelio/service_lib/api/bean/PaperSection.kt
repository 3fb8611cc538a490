/*
 * Wraps a named group of papers as a top-level expandable entry for BaseRecyclerViewAdapterHelper.
 * It always reports level 0 and item type 1. Its paperList serves as the child list the adapter
 * expands.
 */
package com.elrelio.service_lib.api.bean

import com.chad.library.adapter.base.entity.AbstractExpandableItem
import com.chad.library.adapter.base.entity.MultiItemEntity

data class PaperSection(
    val createTime: String,
    val creater: String,
    val id: Int,
    val name: String,
    val paperList: List<Paper>,
    val remark: String,
    val sortFlag: Int,
    val storeType: Int,
    val subject: Int,
    val updateTime: String,
    val updater: String,
    val version: Int
) : AbstractExpandableItem<Paper>(), MultiItemEntity {
    override fun getSubItem(position: Int): Paper {
        // Throws IndexOutOfBoundsException when position falls outside paperList.
        return paperList.get(position)
    }

    override fun getSubItems(): List<Paper> {
        return paperList
    }

    /**
     * A multi-type adapter uses this fixed value to pick the section layout.
     */
    override fun getItemType(): Int {
        return 1
    }

    override fun getLevel(): Int {
        return 0
    }

}
