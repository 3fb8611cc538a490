/*
 * Retry action for the error view. When genFlag equals AIDXStudy.GEN_ERROR, it shows loading and
 * asks the presenter to regenerate the plan. Otherwise it only refetches page data, without
 * showing loading.
 */
package com.elrelio.logic.module.question_v2.ui

import android.widget.TextView

import com.elrelio.service_lib.api.bean.AIDXStudy

class ErrorRetryLambda(private val genFlag: Int, private val activity: StudySituationAnalysisActivity):
    (TextView) -> Unit {
    override fun invoke(view: TextView) {
        if (genFlag == AIDXStudy.GEN_ERROR) {
            activity.showLoading()
            activity.presenter?.regenerateAidxPlan()
        } else {
            activity.presenter?.fetchPageData(false)
        }
    }
}
