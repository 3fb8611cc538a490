/*
 * Receives the possibly null note-course list loaded by MineNoteChildPresenter.
 */
package com.elrelio.logic.module.mine.constracts

import com.elrelio.basic.mvp.MVPView
import com.elrelio.service_lib.api.bean.MineNoteCourse

interface MineNoteChildView : MVPView {
    fun provideMineNote(mineNoteList: List<MineNoteCourse>)
}
