/*
 * Carries one label with its star level, description and optimization text as a list item of fixed
 * itemType 4.
 */
package com.elrelio.logic.module.question_v2.model

import com.chad.library.adapter.base.entity.MultiItemEntity

data class WCDetailedLayoutData(
    val label: String,
    val starLevel: Int,
    val description: String,
    val optimization: String,
) : MultiItemEntity {
    override fun getItemType(): Int = WC_LAYOUT_DETAILED_SCORE_ITEM_TYPE
}
