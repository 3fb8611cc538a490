/*
 * Wraps a question recognised by OCR in the shared question model. Its visibility handling and
 * screen rectangles come from callbacks assigned after construction.
 */
package com.elrelio.logic.module.question_v2.model

import android.graphics.Rect

data class OcrResultQuesModel(
    override val questionId: Int,
    override val questionType: Int,
    override var isCollect: Boolean,
    override var isVisible: Boolean = false
) : DefaultQuestionModel(
    0,
    0,
    0,
    questionId,
    questionType,
    false,
    true,
    0,
    isCollect,
    isVisible
) {
    override fun hasChild(): Boolean = isMultiQuesType(questionType)

    var onFragmentOnceVisible: ((isVisible: Boolean) -> Unit)? = null

    /**
     * Forwards each visibility change to onFragmentOnceVisible, and does nothing while that
     * callback is null.
     */
    override fun onVisible(isVisible: Boolean) {
        onFragmentOnceVisible?.invoke(isVisible)
    }

    private var isOnceExecute = true

    /**
     * Both rect suppliers return a new empty Rect until they are reassigned, so by default callers
     * get zero-size bounds.
     */
    var fetchQuesNumRect: () -> Rect = { Rect() }

    var fetchUserAnswerRect: () -> Rect = { Rect() }
}
