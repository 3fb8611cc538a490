/*
 * Navigation action that asks the view to start NoteEditActivity, passing the captured NoteBean as
 * a single key-value pair under the key note_bean.
 */
package com.elrelio.logic.module.study.constracts

import com.elrelio.logic.module.notes.ui.NoteEditActivity
import com.elrelio.service_lib.api.bean.NoteBean

internal class NoteEditNavigator(
    private val noteBean: NoteBean,
) : (PlanPlayerView) -> Unit {

    override fun invoke(view: PlanPlayerView) {
        view.goActivity(
            NoteEditActivity::class.java,
            arrayOf(
                "note_bean" to noteBean,
            ),
        )
    }
}
