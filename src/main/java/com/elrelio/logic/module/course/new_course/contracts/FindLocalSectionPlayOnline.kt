/*
 * View action that ignores the view it receives and has the presenter play the section online,
 * passing through whether an ad is needed.
 */
package com.elrelio.logic.module.course.new_course.contracts

import com.elrelio.service_lib.api.bean.Section

internal class FindLocalSectionPlayOnline(
    private val presenter: CoursePlayerPresenter,
    private val section: Section,
    private val needAd: Boolean
) : (CoursePlayerView) -> Unit {

    override fun invoke(viewNotify: CoursePlayerView) {
        presenter.playOnlineVideo(section, needAd)
    }
}
