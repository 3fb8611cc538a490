/*
 * Chooses the end cover to show after the current section by checking the next section's kind and
 * passing the matching PlanPlayerAction, with both sections, to the view.
 */
package com.elrelio.logic.module.study.constracts

import com.elrelio.logic.module.player.mdoel.PlanPlayerAction
import com.elrelio.service_lib.api.bean.Section

internal class FetchEndCoverNotifier(
    private val next: Section,
    private val cur: Section,
    private val presenter: PlanPlayerPresenter,
) : (PlanPlayerView) -> Unit {

    override fun invoke(view: PlanPlayerView) {
        // Branches are tested top to bottom, so a section flagged as both question and mock exam
        // gets QUESTION; questions and papers share one action.
        when {
            next.isQues || next.isPaper -> {
                view.provideEndCover(PlanPlayerAction.QUESTION, cur, next)
            }

            next.isMockExam -> {
                view.provideEndCover(PlanPlayerAction.MOCK_EXAM, cur, next)
            }

            next.isTrainingCamp -> {
                view.provideEndCover(PlanPlayerAction.TRAINING_CAMP, cur, next)
            }

            next.isDatum -> {
                view.provideEndCover(PlanPlayerAction.DATUM, cur, next)
            }

            next.isPractice -> {
                view.provideEndCover(PlanPlayerAction.PRACTICE, cur, next)
            }

            else -> {
                // For unrecognized kinds, this view is not drawn on directly; instead a
                // ReplayEndCoverFallback is routed through presenter.viewNotify.
                presenter.viewNotify(ReplayEndCoverFallback(cur))
            }
        }
    }
}
