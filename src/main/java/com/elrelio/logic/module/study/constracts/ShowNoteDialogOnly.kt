/*
 * Stateless singleton that asks the view to set up its note dialog, the same effect as
 * ShowNoteDialog.
 */
package com.elrelio.logic.module.study.constracts

internal object ShowNoteDialogOnly : (PlanPlayerView) -> Unit {

    override fun invoke(view: PlanPlayerView) {
        view.setupNoteDialog()
    }
}
