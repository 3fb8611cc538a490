/*
 * Contract for a view that can be asked to show its dialogs.
 */
package com.elrelio.logic.module.globalmba.constracts

import com.elrelio.basic.mvp.MVPView

interface GlobalMbaView : MVPView {
    fun showDialogs()
}
