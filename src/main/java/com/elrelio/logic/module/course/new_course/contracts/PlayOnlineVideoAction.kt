/*
 * Prepares the main player with the captured video info and false; the local counterpart passes
 * true instead.
 */
package com.elrelio.logic.module.course.new_course.contracts

import com.elrelio.service_lib.api.bean.MBAVideoInfo

internal class PlayOnlineVideoAction(
    private val info: MBAVideoInfo
) : (CoursePlayerView) -> Unit {
    override fun invoke(playerView: CoursePlayerView) {
        playerView.prepareMainPlayer(info, false)
    }
}
