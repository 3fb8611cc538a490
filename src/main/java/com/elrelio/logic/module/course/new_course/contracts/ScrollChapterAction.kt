/*
 * Refreshes the view's chapter list first, then scrolls to the given index tagged as a chapter
 * position.
 */
package com.elrelio.logic.module.course.new_course.contracts

internal class ScrollChapterAction(private val chapterIndex: Int) {
    operator fun invoke(view: ChapterView) {
        view.refreshChapter()
        view.scrollDefPosition(chapterIndex, "chapter")
    }
}
