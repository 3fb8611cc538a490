/*
 * A callable that keeps one section and, when applied to a player view, switches the view to it.
 */
package com.elrelio.logic.module.course.new_course.contracts

import com.elrelio.service_lib.api.bean.Section

internal class SwitchSectionViewNotify(
    private val section: Section,
) : (CoursePlayerView) -> Unit {
    override fun invoke(view: CoursePlayerView) {
        view.switchSection(section)
    }
}
