/*
 * Stateless singleton view action that asks the given PlanPlayerView to set up its note dialog.
 */
package com.elrelio.logic.module.study.constracts

internal object ShowNoteDialog : (PlanPlayerView) -> Unit {

    override fun invoke(view: PlanPlayerView) {
        view.setupNoteDialog()
    }
}
