/*
 * Carries a tips text as a list item whose itemType is always
 * WC_LAYOUT_AI_GENERATE_TIPS_ITEM_TYPE.
 */
package com.elrelio.logic.module.question_v2.model

import com.chad.library.adapter.base.entity.MultiItemEntity

data class WCAIGenerateTipsLayoutData(
    val tips: String
) : MultiItemEntity {
    override fun getItemType(): Int = WC_LAYOUT_AI_GENERATE_TIPS_ITEM_TYPE
}
