/*
 * Loads the exchange goods list and passes the response data to the view.
 */
package com.elrelio.logic.module.course.constracts

import com.elrelio.logic.sys.base.BaseRCPresenter
import com.elrelio.service_lib.client.ApiClient

class ExchangeGoodsPresenter internal constructor(view: ExchangeGoodsView) : BaseRCPresenter<ExchangeGoodsView>(view) {

    fun dsbExchangeList() {
        // This request runs with swipeLoading enabled, and only the success outcome is handled
        // here.
        request(
            call = { ApiClient.retrofit().dsbExchangeSpuList() },
            success = { resp -> viewNotify { dsbExchangeList(resp.data) } },
            loading = true
        )
    }

}
