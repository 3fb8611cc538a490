/*
 * Single-choice question model that overrides each QuestionModel value from its constructor and
 * passes the same values to DefaultQuestionModel. It adds error reasons, a save flag and an
 * on-demand share image supplier.
 */
package com.elrelio.logic.module.question_v2.model

import android.graphics.Bitmap

import com.elrelio.service_lib.api.bean.ErrorReason

data class SingleChoiceQuesModel(
    override val index: Int,
    override val totalCount: Int,
    override val questionPaperId: Int,
    override val questionId: Int,
    override val questionType: Int,
    override var isFoldResolve: Boolean,
    override var isResolve: Boolean,
    override var timeCount: Int,
    override var isCollect: Boolean,
    override var isVisible: Boolean = false
) : DefaultQuestionModel(
    index, totalCount, questionPaperId, questionId, questionType,
    isFoldResolve, isResolve, timeCount, isCollect, isVisible
) {

    /**
     * Declared in the body, so it is left out of the data class equals, hashCode, copy and
     * toString. Null until assigned.
     */
    var errorReasonList: List<ErrorReason>? = null

    var isSaveErrorReason = false

    /**
     * Null until set. Invoking it builds the bitmap only when a share image is needed.
     */
    var fetchShareImage: (() -> Bitmap?)? = null

}
