/*
 * No-argument callback that plays a section from its downloaded copy, using the first stored
 * SectionModel.
 */
package com.elrelio.logic.module.course.new_course.contracts

import com.elneren.common.util.logD
import com.elrelio.logic.database_lib.SectionModel
import com.elrelio.service_lib.api.bean.Section

internal class PlayLocalAction(
    private val presenter: CoursePlayerPresenter,
    private val section: Section,
    private val items: List<SectionModel>,
    private val needAd: Boolean
) : () -> Unit {

    override fun invoke() {
        logD("我继续本地播放了 -----")
        // Items must not be empty, since an empty list throws IndexOutOfBoundsException here.
        presenter.playLocal(section, items[0], needAd)
    }
}
