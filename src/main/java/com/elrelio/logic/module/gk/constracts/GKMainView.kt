/*
 * Callbacks the main-screen presenter uses to show queued dialogs and pass on per-category message
 * counts.
 */
package com.elrelio.logic.module.gk.constracts

import com.elrelio.basic.mvp.MVPView

interface GKMainView : MVPView {

    fun showDialogs()

    fun provideImSysMsgCount(
        totalCount: Long,
        sysMsgCount: Long,
        couponCount: Long,
        erpDeliveryCount: Long,
        waitPayOrderCount: Long
    )

    fun showNewBieSuccessDialog(img: String?)
}
