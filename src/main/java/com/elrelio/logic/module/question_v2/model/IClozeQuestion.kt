/*
 * Adds a cloze option-check callback and makes onSwitchoverResolve a no-op by default.
 */
package com.elrelio.logic.module.question_v2.model

interface IClozeQuestion : IQuestion {
    fun onClozeAnswerChecked(questionModel: QuestionModel, result: QuesOptionEntity)

    override fun onSwitchoverResolve() {
    }
}
