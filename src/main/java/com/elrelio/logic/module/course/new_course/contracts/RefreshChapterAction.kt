/*
 * Holds one chapter index so that a targeted view refresh can be passed around as a plain
 * function.
 */
package com.elrelio.logic.module.course.new_course.contracts

/** 刷新指定位置的章节 */
internal class RefreshChapterAction(
    private val index: Int
) : Function1<ChapterView, Unit> {

    override fun invoke(view: ChapterView) {
        view.refreshChapter(index)
    }
}
