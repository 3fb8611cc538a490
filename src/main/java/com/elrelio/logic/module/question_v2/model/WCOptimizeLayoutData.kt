/*
 * Carries summary, title and content text for one optimize row in a multi-type list; isBoldTitle
 * defaults to true.
 */
package com.elrelio.logic.module.question_v2.model

import com.chad.library.adapter.base.entity.MultiItemEntity

data class WCOptimizeLayoutData(val optimizeSummary:String, val optimizeTitle:String, val optimizeContent:String, val isBoldTitle:Boolean = true):MultiItemEntity{
    override fun getItemType(): Int {
        // adapter view type of the optimize section
        return WC_LAYOUT_OPTIMIZE_ITEM_TYPE
    }
}
