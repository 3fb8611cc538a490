/*
 * A presenter for MineNoteView that adds nothing beyond what BaseRCPresenter already provides.
 */
package com.elrelio.logic.module.mine.constracts

import com.elrelio.logic.sys.base.BaseRCPresenter

class MineNotePresenter(view: MineNoteView) : BaseRCPresenter<MineNoteView>(view) {

}
