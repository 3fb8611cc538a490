/*
 * Receives the clock-train list that DiscoveryClockTrainPresenter loads.
 */
package com.elrelio.logic.module.discover.constracts

import com.elrelio.logic.sys.base.BaseMVPView
import com.elrelio.service_lib.api.bean.ClockTrain

interface DiscoveryClockTrainView : BaseMVPView {
    fun provideClockTrain(data: List<ClockTrain>)
}
