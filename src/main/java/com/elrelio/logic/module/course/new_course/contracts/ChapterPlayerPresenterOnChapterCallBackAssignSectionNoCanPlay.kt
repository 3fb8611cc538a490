/*
 * A ChapterView action that, when invoked, reports the captured section to the view as one that
 * cannot be played.
 */
package com.elrelio.logic.module.course.new_course.contracts

import com.elrelio.service_lib.api.bean.Section

internal class ChapterPlayerPresenterOnChapterCallBackAssignSectionNoCanPlay(private val section: Section): Function1<ChapterView, Unit> {
    override fun invoke(view: ChapterView) {
        view.assignSectionNoCanPlay(section)
    }
}
