/*
 * Loads WeChat consult data from the server and passes its data to the view; the empty handler
 * makes failures silent.
 */
package com.elrelio.logic.module.mine.constracts

import com.elrelio.logic.sys.base.BaseRCPresenter
import com.elrelio.service_lib.client.ApiClient

class WechatConsultPresenter(view : WechatConsultView) : BaseRCPresenter<WechatConsultView>(view) {

    fun getWechatConsult() {
        request({
            ApiClient.retrofit().wechatConsult()
        }, {
            viewNotify { provideWechatConsult(it.data) }
        }, { })
    }
}
