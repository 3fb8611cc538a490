/*
 * Forwards only OnShowTranslatePopup effects whose quesId equals the fragment's questionId to the
 * wrapped collector; all other effects are dropped.
 */
package com.elrelio.logic.module.question_v2.ui

import com.elrelio.logic.module.question_v2.viewmodel.UIEffect
import kotlinx.coroutines.flow.FlowCollector

class TranslatePopupFilter<T>(
    private val collector: FlowCollector<T>,
    private val fragment: BigQuestionFragment
): FlowCollector<T> {
    override suspend fun emit(value: T) {
        val value = (value as UIEffect)
        if (value is UIEffect.OnShowTranslatePopup && (value.quesId == fragment.qModel.questionId)){
            collector.emit(value as T)
        }
    }
}
