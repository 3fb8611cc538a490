/*
 * Suspending handler that asks the presenter to refetch page data, passing false.
 */
package com.elrelio.logic.module.question_v2.ui

suspend fun refreshPageDataOnEvent(activity: StudySituationAnalysisActivity) {
    activity.presenter?.fetchPageData(false)
}
