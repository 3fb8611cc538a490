/*
 * A single shared instance that tells whichever view it receives to hide its loading dialog.
 */
package com.elrelio.logic.sys.base

import com.elrelio.basic.mvp.MVPView

//@Note To hide loading dialog
private object RequestHideLoadingDialog : (MVPView) -> Unit {
    override fun invoke(view: MVPView) = view.hideLoadingDialog()
}
