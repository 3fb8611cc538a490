/*
 * When the section rating dialog closes, this resumes the player paused by the show handler; it
 * does nothing when no player is attached.
 */
package com.elrelio.logic.module.course.new_course.ui

import com.elrelio.logic.sys.dialog.SectionRatingDialog

internal class SectionRatingDismissHandler(
    private val activity: CoursePlayerActivity
) : (SectionRatingDialog) -> Unit {

    override fun invoke(dialog: SectionRatingDialog) {
        activity.playerHolderV2?.dismissDialogNeedResume()
    }
}
