/*
 * Starts playback from a FastLiveInfo, mapping its head URL to tails, its screen URL to main and
 * headFlag to isLiveClient.
 */
package com.elrelio.logic.module.course.new_course.contracts

import com.elrelio.logic.sys.im.FastLiveInfo

class PlayFastLiveScreenNotify(
    private val info: FastLiveInfo
) : (CourseLiveView) -> Unit {
    override fun invoke(view: CourseLiveView) {
        view.playLiveFromScreenOrTiw(
            tails = info.playUrlHead, main = info.playUrlScreen,
            isLiveClient = info.headFlag
        )
    }
}
