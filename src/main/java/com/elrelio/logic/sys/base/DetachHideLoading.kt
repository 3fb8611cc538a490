/*
 * Singleton callback that hides the loading dialog of whatever view it receives.
 */
package com.elrelio.logic.sys.base

import com.elrelio.basic.mvp.MVPView

object DetachHideLoading : (MVPView) -> Unit {

    override fun invoke(view: MVPView) {
        view.hideLoadingDialog()
    }

}
