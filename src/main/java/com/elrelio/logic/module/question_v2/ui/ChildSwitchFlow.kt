/*
 * Cold Flow wrapper: each collect re-collects the upstream effect flow through ChildSwitchFilter,
 * so downstream sees only this fragment's child-switch effects.
 */
package com.elrelio.logic.module.question_v2.ui

import com.elrelio.logic.module.question_v2.viewmodel.UIEffect
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

/**
 * 父试题切换子题 事件
 */
class ChildSwitchFlow(
    private val flow: Flow<UIEffect>,
    private val fragment: BigQuestionFragment
) : Flow<UIEffect> {
    override suspend fun collect(collector: FlowCollector<UIEffect>) {
        flow.collect(ChildSwitchFilter(collector, fragment))
    }
}
