/*
 * Holds one LiveSection and, when applied to a CourseLiveView, passes its liveGroupId,
 * liveClientCurLivetype and liveClientHeadFlag to enterLiveRoom in that order.
 */
package com.elrelio.logic.module.course.new_course.contracts

import com.elrelio.service_lib.api.bean.LiveSection

internal class EnterLiveRoomNotify(private val section: LiveSection) : (CourseLiveView) -> Unit {
    override operator fun invoke(viewNotify: CourseLiveView) {
        viewNotify.enterLiveRoom(
            section.liveGroupId,
            section.liveClientCurLivetype,
            section.liveClientHeadFlag
        )
    }
}
