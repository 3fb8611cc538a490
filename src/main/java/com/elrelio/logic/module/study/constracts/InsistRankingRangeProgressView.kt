/*
 * Receives InsistRankingRangeProgressPresenter results: one callback for a loaded page and one for
 * its error text.
 */
package com.elrelio.logic.module.study.constracts

import com.elrelio.logic.sys.base.BaseMVPView
import com.elrelio.service_lib.api.bean.InsistRankingProgress

interface InsistRankingRangeProgressView : BaseMVPView {
    fun provideInsistRankingProgress(data: InsistRankingProgress)
    fun provideInsistRankingProgressError(message: String)
}
