/*
 * View action that sends a section's id, message file and saved play position to the view.
 */
package com.elrelio.logic.module.course.new_course.contracts

import com.elrelio.service_lib.api.bean.Section

internal class ProvideInteract(
    private val section: Section
) : (CoursePlayerView) -> Unit {

    // Play position is passed in milliseconds
    override fun invoke(viewNotify: CoursePlayerView) {
        // A section with no videoRecord starts at 0; otherwise playTimeLong is multiplied by 1000,
        // so 90 becomes 90000.
        viewNotify.provideInteract(
            section.id,
            section.liveMsgFile,
            (section.videoRecord?.playTimeLong ?: 0) * 1000
        )
    }
}
