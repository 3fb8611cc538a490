/*
 * View contract for image notes: toggles undo and redo, receives the DoodleView, handles saved
 * images.
 */
package com.elrelio.logic.module.notes.constracts

import cn.hzw.doodle.DoodleView
import com.elrelio.basic.mvp.MVPView

interface NoteImgView : MVPView {
    fun activeUndo(enable: Boolean)
    fun activeRedo(enable: Boolean)
    fun provideDoodleView(doodleView: DoodleView)
    fun onImgSaved(noteLabel: Int)
}
