/*
 * Holds the state of one question within a paper. Its constructor values go to
 * DefaultQuestionModel, with the base class's last two arguments fixed to false. It adds
 * error-reason fields and a relay for option checks.
 */
package com.elrelio.logic.module.question_v2.model

import com.elrelio.logic.module.question_v2.utils.OnAnswerCheckListener
import com.elrelio.service_lib.api.bean.ErrorReason

data class SmallQuestionModel(
    override val index: Int,
    override val totalCount: Int,
    override val questionPaperId: Int,
    override val questionId: Int,
    override val questionType: Int,
    override var isFoldResolve: Boolean,
    override var isResolve: Boolean,
    override var timeCount: Int,
    override var isVisible: Boolean = false


) : DefaultQuestionModel(
    index,
    totalCount,
    questionPaperId,
    questionId,
    questionType,
    isFoldResolve,
    isResolve,
    timeCount,
    false,
    false
) {

    /**
     * These body properties fall outside the data-class equals, hashCode and copy, so two models
     * with equal constructor values compare equal whatever these hold.
     */
    var errorReasonList: List<ErrorReason>? = null
    var parentId: Int = 0
    var isSaveErrorReason = false

    // Forwards option checks to the parent question when it is a cloze question
    var onAnswerCheckListener: OnAnswerCheckListener =
        object : OnAnswerCheckListener {
            override fun onOptionChecked(questionModel: QuestionModel, result: QuesOptionEntity) {
                // Option checks are dropped unless iQuestion is an IClozeQuestion at the moment of
                // the call.
                if (iQuestion is IClozeQuestion) {
                    (iQuestion as IClozeQuestion).onClozeAnswerChecked(questionModel, result)
                }
            }

        }

}
