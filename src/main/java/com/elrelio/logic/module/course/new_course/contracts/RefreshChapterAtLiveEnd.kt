/*
 * Same position refresh as the waiting case, sent after a live section has ended.
 */
package com.elrelio.logic.module.course.new_course.contracts

class RefreshChapterAtLiveEnd(private val position: Int) : (ChapterView) -> Unit {
    override fun invoke(view: ChapterView) {
        view.refreshChapter(position)
    }
}
