/*
 * Fallback used by FetchEndCoverNotifier when the next section matches no known kind; it shows a
 * REPLAY end cover for the current section with null as the next section.
 */
package com.elrelio.logic.module.study.constracts

import com.elrelio.logic.module.player.mdoel.PlanPlayerAction
import com.elrelio.service_lib.api.bean.Section

internal class ReplayEndCoverFallback(
    private val cur: Section,
) : (PlanPlayerView) -> Unit {

    override fun invoke(view: PlanPlayerView) {
        view.provideEndCover(PlanPlayerAction.REPLAY, cur, null)
    }
}
