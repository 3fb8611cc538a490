/*
 * Holds the current section and, when applied to a view, supplies a REPLAY end cover for it,
 * passing null because there is no next section.
 */
package com.elrelio.logic.module.study.constracts

import com.elrelio.logic.module.player.mdoel.PlanPlayerAction
import com.elrelio.service_lib.api.bean.Section

internal class ReplayEndCoverNotifier(
    private val cur: Section,
) : (PlanPlayerView) -> Unit {

    override fun invoke(view: PlanPlayerView) {
        view.provideEndCover(PlanPlayerAction.REPLAY, cur, null)
    }
}
