/*
 * Opens the paper-record dialog with the goOn and delete callbacks, then pauses the view's player,
 * always in that order.
 */
package com.elrelio.logic.module.course.new_course.contracts

class ShowPaperRecordAndPausePlayer(
    private val goOn: () -> Unit,
    private val delete: () -> Unit
) : (ChapterView) -> Unit {
    override fun invoke(view: ChapterView) {
        view.onShowPaperRecordDialog(goOn, delete)
        view.needPausePlayer()
    }
}
