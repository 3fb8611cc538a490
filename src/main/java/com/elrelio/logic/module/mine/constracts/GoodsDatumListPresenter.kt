/*
 * Fetches the datum list for one order code through the API client and passes the response data to
 * the view through provideDatumList.
 */
package com.elrelio.logic.module.mine.constracts

import com.elrelio.logic.sys.base.BaseRCPresenter
import com.elrelio.service_lib.client.ApiClient

class GoodsDatumListPresenter(view: GoodsDatumListView) : BaseRCPresenter<GoodsDatumListView>(view) {
    fun fetchDatumList(orderCode: String){
        request({ ApiClient.retrofit().getOrderDatumList(orderCode) },
                { resp -> viewNotify { provideDatumList(resp.data) } })
    }
}
