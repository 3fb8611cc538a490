/*
 * Holds total, average and highest score text plus an optional English level for the score row,
 * view type 1.
 */
package com.elrelio.logic.module.question_v2.model

import com.chad.library.adapter.base.entity.MultiItemEntity

data class WCScoreLayoutData(val totalScoreText:String, val averageScore:String, val highestScore:String, val levelEnglish:String?) : MultiItemEntity{
    override fun getItemType(): Int {
        // adapter view type of the score section
        return WC_LAYOUT_SCORE_ITEM_TYPE
    }
}
