/*
 * Like RefreshChapterAction, but always passes the fixed value -1 instead of a chapter index.
 */
package com.elrelio.logic.module.course.new_course.contracts

/** 刷新全部章节 */
internal object UnlockRefreshChapter : Function1<ChapterView, Unit> {

    override fun invoke(view: ChapterView) {
        view.refreshChapter(-1)
    }
}
