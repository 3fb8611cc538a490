/*
 * Terminal collector that shows the fragment's translation popup; its hard cast depends on
 * TranslatePopupFlow having filtered out other effect types.
 */
package com.elrelio.logic.module.question_v2.ui

import com.elrelio.logic.module.question_v2.viewmodel.UIEffect
import kotlinx.coroutines.flow.FlowCollector

class TranslatePopupAction(
    private val fragment: BigQuestionFragment
) : FlowCollector<UIEffect> {
    override suspend fun emit(value: UIEffect) {
        (value as UIEffect.OnShowTranslatePopup).run {
            fragment.showTranslatePopup(this.translate)
        }
    }
}
