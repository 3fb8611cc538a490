/*
 * Dismiss callback for the AI doctor dialog that records, through the presenter, that it has been
 * shown.
 */
package com.elrelio.logic.module.question_v2.ui

import com.elrelio.logic.module.question_v2.dialog.SSAAIDoctorDialog

class AiDoctorDismissLambda(private val activity: StudySituationAnalysisActivity): (SSAAIDoctorDialog) -> Unit {
    override fun invoke(dialog: SSAAIDoctorDialog) {
        activity.presenter?.setShowDoctored(true)
    }
}
