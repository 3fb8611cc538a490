/*
 * Starts playback from a FastLiveInfo using its Tiw URL as the main stream, its head URL as tails
 * and headFlag as isLiveClient.
 */
package com.elrelio.logic.module.course.new_course.contracts

import com.elrelio.logic.sys.im.FastLiveInfo

class PlayFastLiveTiwNotify(
    private val info: FastLiveInfo
) : (CourseLiveView) -> Unit {
    override fun invoke(view: CourseLiveView) {
        view.playLiveFromScreenOrTiw(
            tails = info.playUrlHead, main = info.playUrlTiw,
            isLiveClient = info.headFlag
        )
    }
}
