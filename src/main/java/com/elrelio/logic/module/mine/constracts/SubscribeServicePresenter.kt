/*
 * Asks the API whether a remind is set and tells the view to prompt for a subscription when it is
 * not, or to skip the prompt when it is.
 */
package com.elrelio.logic.module.mine.constracts

import com.elrelio.logic.sys.base.BaseRCPresenter
import com.elrelio.service_lib.client.ApiClient

class SubscribeServicePresenter(view: SubscribeServiceView) :
    BaseRCPresenter<SubscribeServiceView>(view) {
    fun fetchSubscribeState() {
        request({ ApiClient.retrofit().isSetRemind() }, { resp ->
            viewNotify {
                // True when the server reports no remind; `!!` throws on null data.
                val state = !resp.data!!
                if (state) {
                    needSetSubscribe()
                }
                if (!state) {
                    notNeedSetSubscribe()
                }
            }
        })

    }

}
