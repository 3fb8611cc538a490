/*
 * Wraps a FlowCollector and forwards only OnChildSwitch effects whose questionId equals the
 * fragment's question; every other effect is dropped.
 */
package com.elrelio.logic.module.question_v2.ui

import com.elrelio.logic.module.question_v2.viewmodel.UIEffect
import kotlinx.coroutines.flow.FlowCollector

/**
 * 父试题切换子题 事件过滤器 用来筛选出 父试题的questionId 对应的事件
 */
class ChildSwitchFilter<T>(
    private val collector: FlowCollector<T>,
    private val fragment: BigQuestionFragment
) : FlowCollector<T> {
    override suspend fun emit(value: T) {
        val value = (value as UIEffect)
        // The cast back to T is unchecked but passes the same object.
        if (value is UIEffect.OnChildSwitch && (value.questionId == fragment.qModel.questionId)){
            collector.emit(value as T)
        }
    }
}
