/*
 * Fetches the ssbDX list through ApiClient and delivers the response data to SSBDXView.
 */
package com.elrelio.logic.module.study.constracts

import com.elrelio.logic.sys.base.BaseRCPresenter
import com.elrelio.service_lib.api.bean.SSBDX
import com.elrelio.service_lib.client.ApiClient

class SSBDXPresenter(view: SSBDXView): BaseRCPresenter<SSBDXView>(view) {

    fun loadSSBDXList() {
        // The first lambda issues the call; the second forwards resp.data to provideSSBDXList.
        request(
            { ApiClient.retrofit().ssbDX() },
            { resp ->
                viewNotify { viewNotify { provideSSBDXList(resp.data) } }
            }
        )
    }
}
