/*
 * Presenter for the note-chapter view, with no behaviour beyond its base class.
 */
package com.elrelio.logic.module.mine.constracts

import com.elrelio.logic.sys.base.BaseRCPresenter

class MineNoteChapterPresenter(view: MineNoteChapterView) : BaseRCPresenter<MineNoteChapterView>(view) {
}
