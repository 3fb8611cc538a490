/*
 * One child row under a StudyToolIndex, reported as item type 19. The fields styleType and
 * parentLabel are mutable because the parent fills them in when its sub-items are read.
 */
package com.elrelio.service_lib.api.bean

import com.chad.library.adapter.base.entity.MultiItemEntity

data class StudyToolSection(
    val buyCnt: Long,
    val image: String,
    val imageV440: String,
    val id: Long,
    val isBuy: String,
    val relaUrl: String,
    val subtitle: String,
    val title: String,
    var styleType: Int,
    val refreshTime: String,
    val salePrice: Long,
    val salePriceName: String,
    var parentLabel: String,
    var relaType: Int
) : MultiItemEntity {
    override fun getItemType(): Int {
        return 19
    }
}
