/*
 * Reports an audio skip for the captured section to the view, first converting the section's id to
 * its string form.
 */
package com.elrelio.logic.module.study.constracts

import com.elrelio.service_lib.api.bean.Section

internal class PostAudioSkipNotifier(
    private val section: Section,
) : (PlanPlayerView) -> Unit {

    override fun invoke(view: PlanPlayerView) {
        view.postAudioSkip(section.id.toString())
    }
}
