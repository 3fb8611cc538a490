/*
 * Singleton view action that hides the loading dialog on the view it receives.
 */
package com.elrelio.logic.sys.base

import com.elrelio.basic.mvp.MVPView

object HideLoadingDialog : (MVPView) -> Unit {
    override fun invoke(it: MVPView) {
        it.hideLoadingDialog()
    }
}
