/*
 * View contract for the payment result screen, told once payment is confirmed.
 */
package com.elrelio.logic.module.mine.constracts

import com.elrelio.basic.mvp.MVPView

interface PayResultView : MVPView {

    fun onPaySuccess()

}
