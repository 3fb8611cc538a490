/*
 * Pairs a label with its score text as one list row that reports view type 2.
 */
package com.elrelio.logic.module.question_v2.model

import com.chad.library.adapter.base.entity.MultiItemEntity

data class WCOverallLayoutData(val label:String, val scoreText:String) : MultiItemEntity{
    override fun getItemType(): Int {
        // adapter view type of the overall section
        return WC_LAYOUT_OVERALL_ITEM_TYPE
    }
}
