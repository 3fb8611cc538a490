/*
 * Callback invoked with the question model and the option entity when an answer option is checked.
 */
package com.elrelio.logic.module.question_v2.utils

import com.elrelio.logic.module.question_v2.model.QuesOptionEntity
import com.elrelio.logic.module.question_v2.model.QuestionModel

interface OnAnswerCheckListener {
    fun onOptionChecked(questionModel: QuestionModel, result: QuesOptionEntity)
}
