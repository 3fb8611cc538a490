/*
 * Closed set of events a view model handles; because the interface is sealed, a when over it can
 * be exhaustive without an else branch. Object cases carry no data, while data-class cases carry
 * an Intent, ids, a step resolve or a SKU id.
 */
package com.elrelio.logic.module.question_v2.viewmodel

import android.content.Intent
import com.elrelio.service_lib.api.bean.QuesStepResolve

sealed interface OCRIntentEvent {
    data class OnParseIntent(
        val intent: Intent
    ) : OCRIntentEvent

    object OnFetchQuestion : OCRIntentEvent

    data class OnLoadQuestion(
        val quesId: Int
    ) : OCRIntentEvent

    /**
     * Carries both quesId and childId, unlike OnLoadQuestion.
     */
    data class OnLoadChildQuestion(
        val quesId: Int,
        val childId: Int
    ) : OCRIntentEvent

    data class OnChangeCollect(
        val quesId: Int
    ) : OCRIntentEvent

    data class OnJumpRecommendQues(
        val stepResolve: QuesStepResolve
    ) : OCRIntentEvent

    data class OnPurchasedVideoCourse(val skuId: Int): OCRIntentEvent

    object OnRefreshCollectState : OCRIntentEvent
}
