/*
 * Captures the presenter and reads plusTryLeft only when invoked, so the dialog setup gets the
 * count current at that moment.
 */
package com.elrelio.logic.module.study.constracts

internal class SetupPlusTryDialog(
    private val presenter: PlanPlayerPresenter,
) : (PlanPlayerView) -> Unit {

    override fun invoke(view: PlanPlayerView) {
        view.setupPlusTryDialog(presenter.plusTryLeft)
    }
}
