/*
 * Contract the keep-learning presenter uses to hand daily-practice lists to its screen.
 */
package com.elrelio.logic.module.discover.constracts

import com.elrelio.logic.sys.base.BaseMVPView
import com.elrelio.service_lib.api.bean.DailyPractice

interface DiscoveryKeepLearnView : BaseMVPView {
    fun provideDailys(data: List<DailyPractice>)
}
