/*
 * Cloze presenter with no behaviour beyond BaseRCPresenter.
 */
package com.elrelio.logic.module.question.v2.cloze

import com.elrelio.logic.sys.base.BaseRCPresenter

class ClozePresenter(view:ClozeMVPView) : BaseRCPresenter<ClozeMVPView>(view) {
}
