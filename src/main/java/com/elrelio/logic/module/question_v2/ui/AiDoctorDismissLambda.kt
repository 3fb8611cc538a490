/*
 * Dismiss callback for the AI doctor dialog: tells the presenter the dialog is gone
 * (SSAActivityPresenter.onDialogRemove).
 */
package com.elrelio.logic.module.question_v2.ui

import com.elrelio.logic.module.question_v2.dialog.SSAAIDoctorDialog

class AiDoctorDismissLambda(private val activity: StudySituationAnalysisActivity): (SSAAIDoctorDialog) -> Unit {
    override fun invoke(dialog: SSAAIDoctorDialog) {
        activity.presenter?.onDialogRemove()
    }
}
