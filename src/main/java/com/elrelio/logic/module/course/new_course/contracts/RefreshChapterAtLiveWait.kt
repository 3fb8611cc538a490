/*
 * Refreshes the chapter at the stored position; SectionItemClickAction sends it for a live section
 * that has not started.
 */
package com.elrelio.logic.module.course.new_course.contracts

class RefreshChapterAtLiveWait(private val position: Int) : (ChapterView) -> Unit {
    override fun invoke(view: ChapterView) {
        view.refreshChapter(position)
    }
}
