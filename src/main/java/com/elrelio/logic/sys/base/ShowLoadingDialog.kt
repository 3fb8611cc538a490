/*
 * Singleton view action that calls showLoadingDialog on whatever view receives it.
 */
package com.elrelio.logic.sys.base

import com.elrelio.basic.mvp.MVPView

object ShowLoadingDialog : (MVPView) -> Unit {
    override fun invoke(it: MVPView) {
        it.showLoadingDialog()
    }
}
