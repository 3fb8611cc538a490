/*
 * Shows a one-time guide dialog next to the note-edit control, half a second after it is
 * requested, and reports its show and hide to a PlayerGuideCallBack. Showing the dialog marks
 * FirstGuide.NoteEdit as used.
 */
package com.elrelio.logic.module.player.dialog

import android.content.Context
import android.view.View
import com.elneren.common.ext.getDpFloat
import com.elneren.common.ext.isVisible
import com.elrelio.logic.R
import com.elrelio.logic.sys.dialog.LedDialog
import com.elrelio.logic.sys.utils.FirstGuide
import per.goweii.anylayer.ktx.doOnDismiss
import per.goweii.anylayer.ktx.doOnShow

internal class NoteEditGuide(context: Context, callBack: PlayerGuideCallBack) : PlayerGuide {

    /**
     * Built the first time the delayed check passes. The got-it button dismisses it.
     */
    private val noteEditGuideDialog by lazy {
        LedDialog(context, R.layout.layout_course_note_and_file_guide_dialog).apply {
            onClickToDismiss({ _, _ -> }, R.id.dialog_course_note_and_file_guide_tv_got_it)
            doOnShow {
                callBack.onGuideShow()
                FirstGuide.NoteEdit.setUsed()
            }
            doOnDismiss {
                callBack.onGuideHide()
            }
        }
    }

    private var pending: Pair<View, Runnable>? = null

    override fun showGuide(tagView: View) {
        // Runs 500 ms after showGuide. A view that is hidden by then gets no guide, and the
        // isShown check stops a second show.
        val r = Runnable {
            if (tagView.isVisible()) {
                noteEditGuideDialog.addMapping(
                    tagView, R.id.dialog_course_note_and_file_guide_iv_note, null, 8.getDpFloat()
                )
                if (!noteEditGuideDialog.isShown) noteEditGuideDialog.show()
            }
        }
        pending?.let { (v, old) -> v.removeCallbacks(old) }
        pending = tagView to r
        tagView.postDelayed(r, 500)
    }
}
