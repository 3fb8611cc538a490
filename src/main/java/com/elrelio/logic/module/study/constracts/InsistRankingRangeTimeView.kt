/*
 * Receives InsistRankingRangeTimePresenter results: the loaded page, or error text that is empty
 * when no message came.
 */
package com.elrelio.logic.module.study.constracts

import com.elrelio.logic.sys.base.BaseMVPView
import com.elrelio.service_lib.api.bean.InsistRankingTime

interface InsistRankingRangeTimeView : BaseMVPView {
    fun provideInsistRankingTime(data: InsistRankingTime)
    fun provideInsistRankingTimeError(message: String)
}
