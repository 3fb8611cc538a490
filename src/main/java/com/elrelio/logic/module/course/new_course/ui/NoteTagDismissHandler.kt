/*
 * Runs when the note tag dialog closes: it resumes playback and hides the controller after a
 * delay, unless the shared edit flag has been set by the edit callback.
 */
package com.elrelio.logic.module.course.new_course.ui

import com.elrelio.logic.sys.dialog.NoteTagDialog
import kotlin.jvm.internal.Ref

internal class NoteTagDismissHandler(
    private val isEdit: Ref.BooleanRef,
    private val activity: CoursePlayerActivity
) : (NoteTagDialog) -> Unit {

    override fun invoke(dialog: NoteTagDialog) {
        if (!isEdit.element) {
            activity.playerHolderV2?.let {
                it.dismissDialogNeedResume()
                it.dismissControllerViewWithDelayed()
            }
        }
    }
}
