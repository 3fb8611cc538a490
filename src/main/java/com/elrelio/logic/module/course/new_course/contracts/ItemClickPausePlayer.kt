/*
 * A stateless command whose only effect is asking the ChapterView to pause playback.
 */
package com.elrelio.logic.module.course.new_course.contracts

object ItemClickPausePlayer : (ChapterView) -> Unit {
    override fun invoke(view: ChapterView) {
        view.needPausePlayer()
    }
}
