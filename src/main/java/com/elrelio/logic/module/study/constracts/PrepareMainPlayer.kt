/*
 * Carries video info and, when applied, asks the view to prepare its main player with that info.
 */
package com.elrelio.logic.module.study.constracts

import com.elrelio.service_lib.api.bean.MBAVideoInfo

internal class PrepareMainPlayer(
    private val info: MBAVideoInfo,
) : (PlanPlayerView) -> Unit {

    override fun invoke(view: PlanPlayerView) {
        view.prepareMainPlayer(info)
    }
}
