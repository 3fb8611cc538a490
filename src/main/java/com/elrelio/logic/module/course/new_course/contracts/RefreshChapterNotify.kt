/*
 * A stateless singleton that only asks the given view to refresh its chapter list.
 */
package com.elrelio.logic.module.course.new_course.contracts

internal object RefreshChapterNotify {
    operator fun invoke(view: ChapterView) {
        view.refreshChapter()
    }
}
