/*
 * A single stateless action passed to viewNotify when the outline has no chapters.
 */
package com.elrelio.logic.module.course.new_course.contracts

/** 通知界面大纲为空 */
object IndexEmptyAction : ((ChapterView) -> Unit) {

    override fun invoke(view: ChapterView) {
        view.onIndexEmpty()
    }
}
