/*
 * Picks the indicator tab label resources for an OCR search fragment. When the fragment's model
 * has child questions it uses four labels, adding correct_ques_num, and otherwise three.
 */
package com.elrelio.logic.module.question_v2.model

import com.elrelio.logic.R
import com.elrelio.logic.module.question_v2.ui.BasicOCRSearchQuesFragment

private val multiTabTextIds = arrayListOf(
    R.string.correct_ques,
    R.string.correct_ques_num,
    R.string.correct_answer,
    R.string.ques_resolve
)
private val singleTabTextIds = arrayListOf(
    R.string.correct_ques,
    R.string.correct_answer,
    R.string.ques_resolve
)

fun <T : QuestionModel> BasicOCRSearchQuesFragment<T>.fetchIndicatorInt(): List<Int> {
    return if (fetchModel().hasChild()) multiTabTextIds else singleTabTextIds
}
