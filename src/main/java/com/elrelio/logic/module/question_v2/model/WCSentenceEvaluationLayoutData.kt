/*
 * One evaluated sentence as a list row, located by paragraph and sentence index, with summary and
 * proposal text.
 */
package com.elrelio.logic.module.question_v2.model

import com.chad.library.adapter.base.entity.MultiItemEntity

// type defaults to the adapter view type of the sentence evaluation section
data class WCSentenceEvaluationLayoutData(val numName:String, val summarize:String, val proposal:String,
                                          val paragraphIndex:Int,
                                          val sentenceIndex:Int, val type:Int = WC_LAYOUT_SENTENCE_EVALUATION_ITEM_TYPE):MultiItemEntity{
    /**
     * Passing another type reuses this data under a different layout.
     */
    override fun getItemType(): Int {
        return type
    }
}
