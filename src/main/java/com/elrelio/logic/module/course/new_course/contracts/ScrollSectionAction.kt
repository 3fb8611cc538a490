/*
 * Refreshes the view's chapter list first, then scrolls to the given index tagged as a section
 * position.
 */
package com.elrelio.logic.module.course.new_course.contracts

internal class ScrollSectionAction(private val sectionIndex: Int) {
    operator fun invoke(view: ChapterView) {
        view.refreshChapter()
        view.scrollDefPosition(sectionIndex, "section")
    }
}
