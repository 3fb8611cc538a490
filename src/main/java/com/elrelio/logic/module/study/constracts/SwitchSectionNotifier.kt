/*
 * Holds a section and, when run against the player view, asks the view to switch to that section.
 */
package com.elrelio.logic.module.study.constracts

import com.elrelio.service_lib.api.bean.Section

internal class SwitchSectionNotifier(
    private val section: Section,
) : (PlanPlayerView) -> Unit {

    override fun invoke(view: PlanPlayerView) {
        view.switchSection(section)
    }
}
