/*
 * When applied to a player view, opens its paper-record dialog with two prepared actions: one
 * routes to the url, and the other deletes this paper's records.
 */
package com.elrelio.logic.module.course.new_course.contracts

internal class ShowPaperRecordDialogAction(
    private val url: String,
    private val paperId: String,
    private val block: () -> Unit
) : (CoursePlayerView) -> Unit {
    override fun invoke(playerView: CoursePlayerView) {
        playerView.onShowPaperRecordDialog(
            RouteToPaperRecordAction(url),
            DeletePaperRecordsAction(paperId, block)
        )
    }
}
