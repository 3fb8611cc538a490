/*
 * Presenter bound to a PlusCenterView, adding no behaviour beyond BaseRCPresenter.
 */
package com.elrelio.logic.module.mine.constracts

import com.elrelio.logic.sys.base.BaseRCPresenter

class PlusCenterPresenter(view: PlusCenterView) : BaseRCPresenter<PlusCenterView>(view) {

}
