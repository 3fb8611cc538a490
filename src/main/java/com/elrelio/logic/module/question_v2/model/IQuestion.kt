/*
 * Callbacks a question view implements. Only onSwitchoverResolve and onSwitchNextQuestion lack
 * empty defaults.
 */
package com.elrelio.logic.module.question_v2.model

interface IQuestion {
    fun onSwitchoverResolve()

    fun onShowAnswerSheet() {

    }

    //question主动切换到下一道题
    fun onSwitchNextQuestion(nextIndex: Int)

    //主观题识别OCR结果
    fun onSubjectiveOCRStateChange(state: Int) {

    }

}
