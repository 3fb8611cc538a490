/*
 * Stateless view action that tells the player view to clear its section notes.
 */
package com.elrelio.logic.module.study.constracts

internal object ClearSectionNotes : (PlanPlayerView) -> Unit {

    override fun invoke(view: PlanPlayerView) {
        view.clearSectionNotes()
    }
}
