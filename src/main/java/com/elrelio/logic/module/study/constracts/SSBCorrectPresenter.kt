/*
 * Fetches ssbCorrect results through ApiClient and delivers the response data to SSBCorrectView.
 */
package com.elrelio.logic.module.study.constracts

import com.elrelio.logic.sys.base.BaseRCPresenter
import com.elrelio.service_lib.api.bean.SSBPG
import com.elrelio.service_lib.client.ApiClient

class SSBCorrectPresenter(view: SSBCorrectView): BaseRCPresenter<SSBCorrectView>(view) {

    fun loadSSBDXList() {
        // The first lambda issues the call; the second forwards resp.data to provideSSBPGList.
        request(
            { ApiClient.retrofit().ssbCorrect() },
            { resp ->
                viewNotify { viewNotify { provideSSBPGList(resp.data) } }
            }
        )
    }
}
