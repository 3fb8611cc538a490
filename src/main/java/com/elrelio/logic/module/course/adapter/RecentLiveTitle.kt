/*
 * Header row for the recent live list, holding its text and a count shown beside it.
 */
package com.elrelio.logic.module.course.adapter

import com.chad.library.adapter.base.entity.MultiItemEntity

data class RecentLiveTitle constructor(
    val type: Int,
    val topItemStr: String,
    val count: Int
) : MultiItemEntity {
    override fun getItemType(): Int = ITEM_TYPE_RECENT_LIVE_TITLE
}
