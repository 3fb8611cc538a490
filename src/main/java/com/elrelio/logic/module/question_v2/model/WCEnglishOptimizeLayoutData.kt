/*
 * Carries an optimize summary, a title and three content strings as one multi-type list item of
 * fixed itemType 8.
 */
package com.elrelio.logic.module.question_v2.model

import com.chad.library.adapter.base.entity.MultiItemEntity

data class WCEnglishOptimizeLayoutData(
    val optimizeSummary: String,
    val optimizeTitle: String,
    val optimizeContent1: String,
    val optimizeContent2: String,
    val optimizeContent3: String
) : MultiItemEntity {
    override fun getItemType(): Int = WC_LAYOUT_OPTIMIZE_ENGLISH_ITEM_TYPE
}
