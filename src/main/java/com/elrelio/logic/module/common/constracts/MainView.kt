/*
 * Callbacks the main screen implements for its presenter: free-trial, source-mark and
 * newbie-success dialogs, course results, navigation badge counts and a new-content flag.
 */
package com.elrelio.logic.module.common.constracts

import com.elrelio.basic.mvp.MVPView
import com.elrelio.service_lib.api.bean.FreeTrialBean
import com.elrelio.service_lib.api.bean.NewFlag

interface MainView : MVPView {

    /**
     * freeTrialBean may be null; refresh is passed through unchanged for the screen to act on.
     */
    fun showFreeTrialDialog(freeTrialBean: FreeTrialBean?, refresh: Boolean)

    fun refreshFreeTrialDialog()

    fun showSourceMarkDialog()

    fun takeSuccessCourse()

    fun showDialogs()
    /**
     * 更新 nav 导航栏角标
     */
    fun provideImSysMsgCount(
            totalCount: Long,
            sysMsgCount: Long,
            couponCount: Long,
            erpDeliveryCount: Long,
            waitPayOrderCount: Long,
    )

    /**
     * 提供我又可以学了
     */
    fun provideNewFlag(data: NewFlag)

    /**
     * img may be null.
     */
    fun showNewBieSuccessDialog(img: String?)

}
