/*
 * Behaves exactly like SetupPlusTryDialog: when invoked it reads the presenter's current
 * plusTryLeft and passes it to the view's plus-try dialog setup.
 */
package com.elrelio.logic.module.study.constracts

internal class SetupPlusTryDialogAgain(
    private val presenter: PlanPlayerPresenter,
) : (PlanPlayerView) -> Unit {

    override fun invoke(view: PlanPlayerView) {
        view.setupPlusTryDialog(presenter.plusTryLeft)
    }
}
