/*
 * Two-flag callback that ignores both isExist and isLocal and always falls back to online playback
 * of the section, keeping the ad flag.
 */
package com.elrelio.logic.module.course.new_course.contracts

import com.elneren.common.util.logD
import com.elrelio.service_lib.api.bean.Section

internal class PlayOnlineCallback(
    private val presenter: CoursePlayerPresenter,
    private val section: Section,
    private val needAd: Boolean
) : (Boolean, Boolean) -> Unit {

    override fun invoke(isExist: Boolean, isLocal: Boolean) {
        logD("我回去播放在线了 -----")
        presenter.playOnlineVideo(section, needAd)
    }
}
