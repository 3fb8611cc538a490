/*
 * A stateless command that only tells the ChapterView to pause its player.
 */
package com.elrelio.logic.module.course.new_course.contracts

object ChildClickPausePlayer : (ChapterView) -> Unit {
    override fun invoke(view: ChapterView) {
        view.needPausePlayer()
    }
}
