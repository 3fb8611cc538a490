/*
 * Starts live playback from a LiveSection using its Tiw URL as the main stream, its head URL as
 * tails and its client head flag.
 */
package com.elrelio.logic.module.course.new_course.contracts

import com.elrelio.service_lib.api.bean.LiveSection

class PlayLiveTiwNotify(
    private val section: LiveSection
) : (CourseLiveView) -> Unit {
    override fun invoke(view: CourseLiveView) {
        view.playLiveFromScreenOrTiw(
            tails = section.livePlayUrlHead, main = section.livePlayUrlTiw,
            isLiveClient = section.liveClientHeadFlag
        )
    }
}
