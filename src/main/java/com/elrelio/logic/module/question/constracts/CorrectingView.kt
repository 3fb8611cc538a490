/*
 * Callbacks through which the presenter pushes loaded correcting data and stock state to the
 * screen.
 */
package com.elrelio.logic.module.question.constracts

import com.elrelio.basic.mvp.MVPView
import com.elrelio.service_lib.api.bean.Correcting

interface CorrectingView : MVPView {
    fun provideCorrecting(data: Correcting)
    fun provideStockState(inStock: Boolean)
    fun enableBuy(selected: Boolean)
}
