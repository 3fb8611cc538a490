/*
 * Does the same as UnlockRefreshChapter by passing -1, but is public rather than internal.
 */
package com.elrelio.logic.module.course.new_course.contracts

/** 刷新全部章节 */
object PracticeRefreshChapter : Function1<ChapterView, Unit> {

    override fun invoke(view: ChapterView) {
        view.refreshChapter(-1)
    }
}
