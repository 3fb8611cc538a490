/*
 * Cold Flow wrapper: each collect re-collects the upstream effects through TranslatePopupFilter,
 * so downstream gets only this fragment's translation effects.
 */
package com.elrelio.logic.module.question_v2.ui

import com.elrelio.logic.module.question_v2.viewmodel.UIEffect
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

class TranslatePopupFlow(
    private val flow: Flow<UIEffect>,
    private val fragment: BigQuestionFragment,
) : Flow<UIEffect> {
    override suspend fun collect(collector: FlowCollector<UIEffect>) {
        flow.collect(TranslatePopupFilter(collector, fragment))
    }
}
