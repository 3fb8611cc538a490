/*
 * Stateless view action whose only effect is calling playVideoEnd on the player view.
 */
package com.elrelio.logic.module.study.constracts

internal object PlayVideoEndNotifier : (PlanPlayerView) -> Unit {

    override fun invoke(view: PlanPlayerView) {
        view.playVideoEnd()
    }
}
