package com.elrelio.logic.module.question.v2

/**
 * Callback that receives the text of a checked answer option.
 */
interface OnAnswerOptionListener {
    fun onOptionChecked(option: String)
}
