/*
 * A ChapterView action that always prepares the player for the captured section. Before that, it
 * may show a long toast, depending on the entry at nextIndex in the presenter's play list, which
 * is read at invocation time.
 */
package com.elrelio.logic.module.course.new_course.contracts

import com.elneren.common.util.toastLong
import com.elrelio.service_lib.api.bean.Section

internal class ChapterPlayerPresenterOnSectionPlayEndNextPlay(private val section: Section,
        private val presenter: ChapterPlayerPresenter,
        private val nextIndex: Int): Function1<ChapterView, Unit> {
    override fun invoke(view: ChapterView) {
        // Tell the user when the section to play is not the next one in the play list
        val same = presenter.playSectionList?.get(nextIndex)?.let {
            section.id == it.id
        } ?: false
        if (!same) {
            toastLong("即将播放下一个计划视频")
        }
        view.preparePlayer(section)
    }
}
