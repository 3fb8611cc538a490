/*
 * View contract for image notes: toggles undo and redo, receives the DoodleView, handles saved
 * images.
 */
package com.elrelio.logic.module.notes.constracts

import cn.hzw.doodle.DoodleView
import com.elrelio.basic.mvp.MVPView

interface NoteImgView : MVPView {
    fun activeUndo(active: Boolean)
    fun activeRedo(canRedo: Boolean)
    fun provideDoodleView(doodleView: DoodleView)
    fun onImgSaved(noteLabel: Int)
}
