/*
 * Section callback: a bought section goes straight to paySuccess, otherwise a payment order
 * starts, unless the presenter is null.
 */
package com.elrelio.logic.module.question_v2.ui

import com.elrelio.service_lib.api.bean.Section

class AiDoctorSectionLambda(private val activity: StudySituationAnalysisActivity): (Section) -> Unit {
    override fun invoke(it: Section) {
        if (it.isBuy) {
            activity.paySuccess(it)
        } else {
            activity.presenter?.payOrder(it)
        }
    }
}
