/*
 * Pauses the view's player first, then refreshes the whole chapter with no position given.
 */
package com.elrelio.logic.module.course.new_course.contracts

object PausePlayerAndRefreshChapter : (ChapterView) -> Unit {
    override fun invoke(view: ChapterView) {
        view.needPausePlayer()
        view.refreshChapter()
    }
}
