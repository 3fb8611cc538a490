/*
 * Marks the analysis video as bought when a question's state flow holds a QuesResolveState whose
 * video skuId matches. The video and the state are copied and reassigned, so the flow gets a new
 * value.
 */
package com.elrelio.logic.module.question_v2.viewmodel

import kotlinx.coroutines.flow.MutableStateFlow

internal class QuesBankProxyViewModelOnChangeVideoBuyStateLambda(
    private val skuId: Int,
) : (MutableStateFlow<QuestionState?>) -> Unit {
    override fun invoke(it: MutableStateFlow<QuestionState?>) {
        if (it.value is QuestionState.QuesResolveState) {
            val state = it.value as QuestionState.QuesResolveState
            val analysisVideo = state.analysisVideo ?: return
            if (analysisVideo.skuId == skuId) {
                val video = analysisVideo.copy()
                video.isBuy = true
                it.value = state.copy(analysisVideo = video)
            }
        }
    }
}
