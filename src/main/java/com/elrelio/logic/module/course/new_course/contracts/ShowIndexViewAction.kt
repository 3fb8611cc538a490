/*
 * When invoked with a view, passes the stored show flag and label text to that view's index
 * display.
 */
package com.elrelio.logic.module.course.new_course.contracts

internal class ShowIndexViewAction(
    private val showIndex: Boolean,
    private val showIndexText: String
) {
    operator fun invoke(view: ChapterView) {
        view.showIndexView(showIndex, showIndexText)
    }
}
