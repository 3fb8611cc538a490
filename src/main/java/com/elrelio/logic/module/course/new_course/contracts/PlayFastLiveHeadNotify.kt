/*
 * Plays a FastLiveInfo stream from its head URL only, through the view's head playback path.
 */
package com.elrelio.logic.module.course.new_course.contracts

import com.elrelio.logic.sys.im.FastLiveInfo

class PlayFastLiveHeadNotify(
    private val info: FastLiveInfo
) : (CourseLiveView) -> Unit {
    override fun invoke(view: CourseLiveView) {
        view.playLiveFromHead(info.playUrlHead)
    }
}
