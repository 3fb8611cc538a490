/*
 * Child question of an OCR result, built as already resolved, with zero time and paper id 0, so
 * its timing calls do nothing. parentId defaults to 0 and findParentModel to null.
 */
package com.elrelio.logic.module.question_v2.model

data class OcrResultChildQuesModel(
    override val index: Int,
    override val totalCount: Int,
    override val questionId: Int,
    override val questionType: Int,
    override var isCollect: Boolean,
    override var isVisible: Boolean = false
) : DefaultQuestionModel(
    index,
    totalCount,
    0,
    questionId,
    questionType,
    false,
    true,
    0,
    isCollect,
    isVisible
) {
    var parentId = 0
    var findParentModel: () -> OcrResultQuesModel? = { null }
}
