/*
 * Starts live playback from a LiveSection, passing its head URL as the tails stream, its screen
 * URL as main, and its client head flag.
 */
package com.elrelio.logic.module.course.new_course.contracts

import com.elrelio.service_lib.api.bean.LiveSection

class PlayLiveScreenNotify(
    private val section: LiveSection
) : (CourseLiveView) -> Unit {
    override fun invoke(view: CourseLiveView) {
        view.playLiveFromScreenOrTiw(
            tails = section.livePlayUrlHead, main = section.livePlayUrlScreen,
            isLiveClient = section.liveClientHeadFlag
        )
    }
}
