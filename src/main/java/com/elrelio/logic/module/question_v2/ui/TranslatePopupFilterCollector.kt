/*
 * Passes on only translate-popup effects whose quesId matches the fragment's question id. This way
 * the popup handler never sees another question's effect.
 */
package com.elrelio.logic.module.question_v2.ui

import com.elrelio.logic.module.question_v2.viewmodel.UIEffect
import kotlinx.coroutines.flow.FlowCollector

// 只转发属于当前题目的翻译弹窗事件
internal class TranslatePopupFilterCollector(
    private val collector: FlowCollector<UIEffect>,
    private val fragment: ClozeQuestionFragment
) : FlowCollector<UIEffect> {
    override suspend fun emit(value: UIEffect) {
        if (value is UIEffect.OnShowTranslatePopup && value.quesId == fragment.qModel.questionId) {
            collector.emit(value)
        }
    }
}
