/*
 * Contract through which a presenter toggles the view's red-dot indicator.
 */
package com.elrelio.logic.module.correct.constacts

import com.elrelio.basic.mvp.MVPView

interface CorrectView : MVPView {
    fun showRedDot(show: Boolean)
}
