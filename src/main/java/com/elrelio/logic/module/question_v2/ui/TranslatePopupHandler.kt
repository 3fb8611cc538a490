/*
 * Shows each effect's translated text in the fragment's popup. The hard cast assumes the upstream
 * filter and throws on any other effect type.
 */
package com.elrelio.logic.module.question_v2.ui

import com.elrelio.logic.module.question_v2.viewmodel.UIEffect
import kotlinx.coroutines.flow.FlowCollector

// 收到翻译弹窗事件后显示翻译内容
internal class TranslatePopupHandler(
    private val fragment: ClozeQuestionFragment
) : FlowCollector<UIEffect> {
    override suspend fun emit(value: UIEffect) {
        val translatePopupEvent = value as UIEffect.OnShowTranslatePopup
        fragment.showTranslatePopup(translatePopupEvent.translate)
    }
}
