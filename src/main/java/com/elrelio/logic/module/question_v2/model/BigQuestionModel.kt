/*
 * Models a question that has child questions. It forwards its fields to DefaultQuestionModel with
 * the final argument fixed to false, and hasChild always returns true.
 */
package com.elrelio.logic.module.question_v2.model

import com.bridato.flexiblerichtextview.marktext.SelectIndex

data class BigQuestionModel(
    override val index: Int,
    override val totalCount: Int,
    override val questionPaperId: Int,
    override val questionId: Int,
    override val questionType: Int,
    override var isFoldResolve: Boolean,
    override var isResolve: Boolean,
    override var timeCount: Int,
    override var isCollect: Boolean
) : DefaultQuestionModel(
    index,
    totalCount,
    questionPaperId,
    questionId,
    questionType,
    isFoldResolve,
    isResolve,
    timeCount,
    isCollect,
    false
) {
    override fun hasChild(): Boolean {
        return true
    }

    /**
     * Optional provider of the current SelectIndex list; it stays null until assigned, and it may
     * itself return null.
     */
    var fetchSelectIndexList: (() -> List<SelectIndex>?)? = null
}
