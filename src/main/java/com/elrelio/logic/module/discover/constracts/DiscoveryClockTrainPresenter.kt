/*
 * Each clockTrain call fetches the clock-train list, stores it in dataClickTrain and hands it to
 * the view. No failure callback is passed to request.
 */
package com.elrelio.logic.module.discover.constracts

import com.elrelio.logic.sys.base.BaseRCPresenter
import com.elrelio.service_lib.api.bean.ClockTrain
import com.elrelio.service_lib.client.ApiClient

class DiscoveryClockTrainPresenter(trainView: DiscoveryClockTrainView) :
    BaseRCPresenter<DiscoveryClockTrainView>(trainView) {

    var dataClickTrain: List<ClockTrain>? = null

    fun clockTrain() {
        request(
            { ApiClient.retrofit().clockTrainList() },
            {
                // Stays null until the first successful load and holds the latest list afterwards.
                dataClickTrain = it.data
                viewNotify { provideClockTrain(it.data) }
            },
            loading = false
        )
    }
}
