/*
 * Turns a request to jump to a question into UI effects sent through viewModel: a parent switch,
 * then, if the parent's children are loaded, a child switch after a short pause.
 */
package com.elrelio.logic.module.question_v2.viewmodel

import android.app.Application
import androidx.lifecycle.viewModelScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

/**
 * 题库 UI 层代理，通过 [viewModel] 分发 UIEffect。
 */
class QuesBankProxyViewModel(
    application: Application
) : QuesBankViewModel(application) {

    /**
     * 切换到指定题目；父题带子题时，先切父题，再切到对应子题
     */
    fun switchQuestion(parentQuesId: Int, quesId: Int) {
        viewModelScope.launch {
            // An unknown parentQuesId ends the coroutine without sending any effect.
            val parent = findModel(parentQuesId) ?: return@launch
            val parentIndex = findModelIndex(parentQuesId)

            if (!parent.hasChild()) {
                viewModel.sendEffect(UIEffect.OnParentSwitch(parentIndex))
                return@launch
            }

            val childList = quesChildList[parentQuesId]
            if (childList == null) {
                // 子题尚未加载，记下目标子题，加载后再定位
                assignChildQuesId = quesId
                viewModel.sendEffect(UIEffect.OnParentSwitch(parentIndex))
                return@launch
            }

            // If quesId is not among the loaded children, indexOfFirst yields -1, and that -1 is
            // what OnChildSwitch receives.
            val childIndex = childList.indexOfFirst { it.questionId == quesId }
            viewModel.sendEffect(UIEffect.OnParentSwitch(parentIndex))
            // 等父题切换完成后再切子题
            delay(100)
            viewModel.sendEffect(UIEffect.OnChildSwitch(parentQuesId, childIndex))
        }
    }
}
