/*
 * Receives the WeChat consult data that the presenter loads.
 */
package com.elrelio.logic.module.mine.constracts

import com.elrelio.basic.mvp.MVPView
import com.elrelio.service_lib.api.bean.WechatConsult

interface WechatConsultView : MVPView {
    fun provideWechatConsult(wechatConsult: WechatConsult)
}
