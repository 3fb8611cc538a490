/*
 * View contract paired with MineNotePresenter; it declares nothing beyond MVPView itself.
 */
package com.elrelio.logic.module.mine.constracts

import com.elrelio.basic.mvp.MVPView

interface MineNoteView : MVPView {
}
