/*
 * Collecting this flow runs the source through TranslatePopupFilterCollector, so downstream sees
 * only this question's translate effects. Nothing happens until collect is called.
 */
package com.elrelio.logic.module.question_v2.ui

import com.elrelio.logic.module.question_v2.viewmodel.UIEffect
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

// 过滤翻译弹窗事件的 Flow 包装类
internal class TranslatePopupFilterFlow(
    private val source: Flow<UIEffect>,
    private val fragment: ClozeQuestionFragment
) : Flow<UIEffect> {
    override suspend fun collect(collector: FlowCollector<UIEffect>) {
        source.collect(TranslatePopupFilterCollector(collector, fragment))
    }
}
