/*
 * Plays a LiveSection from its head URL alone, with no main stream or client flag.
 */
package com.elrelio.logic.module.course.new_course.contracts

import com.elrelio.service_lib.api.bean.LiveSection

class PlayLiveHeadNotify(
    private val section: LiveSection
) : (CourseLiveView) -> Unit {
    override fun invoke(view: CourseLiveView) {
        view.playLiveFromHead(section.livePlayUrlHead)
    }
}
