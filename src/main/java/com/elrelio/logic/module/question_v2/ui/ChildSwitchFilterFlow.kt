/*
 * Collecting this flow collects the source through ChildSwitchFilterCollector. Nothing runs until
 * collect is called, and each collect starts a fresh source collection.
 */
package com.elrelio.logic.module.question_v2.ui

import com.elrelio.logic.module.question_v2.viewmodel.UIEffect
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

// 过滤切换子问题事件的 Flow 包装类
internal class ChildSwitchFilterFlow(
    private val source: Flow<UIEffect>,
    private val fragment: ClozeQuestionFragment
) : Flow<UIEffect> {
    override suspend fun collect(collector: FlowCollector<UIEffect>) {
        source.collect(ChildSwitchFilterCollector(collector, fragment))
    }
}
