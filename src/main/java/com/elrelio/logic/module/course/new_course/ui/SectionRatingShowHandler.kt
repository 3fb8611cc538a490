/*
 * When the section rating dialog opens, this pauses the player through its dialog pause hook; it
 * does nothing when no player is attached.
 */
package com.elrelio.logic.module.course.new_course.ui

import com.elrelio.logic.sys.dialog.SectionRatingDialog

internal class SectionRatingShowHandler(
    private val activity: CoursePlayerActivity
) : (SectionRatingDialog) -> Unit {

    override fun invoke(dialog: SectionRatingDialog) {
        activity.playerHolderV2?.showDialogNeedPause()
    }
}
