/*
 * Forwards only child-switch effects whose questionId equals the fragment's question id and drops
 * every other effect. Because of this, the handler's cast downstream never fails.
 */
package com.elrelio.logic.module.question_v2.ui

import com.elrelio.logic.module.question_v2.viewmodel.UIEffect
import kotlinx.coroutines.flow.FlowCollector

// 只转发属于当前题目的切换子问题事件
internal class ChildSwitchFilterCollector(
    private val collector: FlowCollector<UIEffect>,
    private val fragment: ClozeQuestionFragment
) : FlowCollector<UIEffect> {
    override suspend fun emit(value: UIEffect) {
        if (value is UIEffect.OnChildSwitch && value.questionId == fragment.qModel.questionId) {
            collector.emit(value)
        }
    }
}
