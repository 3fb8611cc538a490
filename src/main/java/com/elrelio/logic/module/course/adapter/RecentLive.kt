/*
 * Row data for one recent live course: it wraps its LiveCourse with display fields and always
 * reports the live-row item type, so multi-type adapters pick its layout.
 */
package com.elrelio.logic.module.course.adapter

import com.chad.library.adapter.base.entity.MultiItemEntity
import com.elrelio.service_lib.api.bean.LiveCourse

data class RecentLive constructor(
    val relaId: Int,
    val liveCourse: LiveCourse,
    val type: Int,
    val title: String,
    val subTitle: String,
    val salePrice: Int,
    val buyCntName: String,
    val isBuy: Boolean,
    val relaUrl: String,
    val first: Boolean = false,
    val last: Boolean = false,
    val titleName: String = ""
) : MultiItemEntity {
    override fun getItemType(): Int = ITEM_TYPE_RECENT_LIVE
}
