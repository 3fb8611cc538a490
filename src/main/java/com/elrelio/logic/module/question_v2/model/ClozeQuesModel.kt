/*
 * Models a cloze question whose blanks are its children. It forwards its fields to
 * DefaultQuestionModel with the final argument false, and hasChild always returns true.
 */
package com.elrelio.logic.module.question_v2.model

/**
 * @description: 完形题
 */

data class ClozeQuesModel(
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
    /**
     * Per-blank answers are read through fetchAnswerList. That callback is null until something
     * assigns it, and it may itself return null.
     */
    override fun hasChild(): Boolean {
        return true
    }

    /**
     * 完形题各空的答案数据
     */
    var fetchAnswerList: (() -> List<ClozeAnswerEntity>?)? = null
}
