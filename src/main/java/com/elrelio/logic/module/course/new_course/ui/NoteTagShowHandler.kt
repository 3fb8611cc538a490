/*
 * Runs when the note tag dialog appears: it clears the shared edit flag, pauses the player and
 * keeps its controller visible, and leaves the player alone when none is attached.
 */
package com.elrelio.logic.module.course.new_course.ui

import com.elrelio.logic.sys.dialog.NoteTagDialog
import kotlin.jvm.internal.Ref

internal class NoteTagShowHandler(
    private val isEdit: Ref.BooleanRef,
    private val activity: CoursePlayerActivity
) : (NoteTagDialog) -> Unit {

    override fun invoke(dialog: NoteTagDialog) {
        isEdit.element = false
        activity.playerHolderV2?.let {
            it.showDialogNeedPause()
            it.holdControllerView()
        }
    }
}
