/*
 * Screen contract receiving the cancellation reasons and the reminder text that checkSubmit
 * builds.
 */
package com.elrelio.logic.module.mine.constracts

import com.elrelio.basic.mvp.MVPView
import com.elrelio.service_lib.api.bean.CancelAccountReason

interface CancelAccountView : MVPView {

    /**
     *  加载注销原因
     */
    fun provideReasons(reasonList: List<CancelAccountReason>)

    /**
     * 提供当前页的主要配置信息
     */
    fun provideConfigMsg(reminderTxt: String)
}
