/*
 * Callbacks the presenter drives: a loaded page, a load failure, the route title, and the filter
 * icon drawable.
 */
package com.elrelio.logic.module.discover.constracts

import com.elrelio.basic.mvp.MVPView
import com.elrelio.service_lib.api.bean.DailyReadingResp

interface DailyReadingView : MVPView {
    fun provideDailyReading(resp: DailyReadingResp)
    fun provideDailyReadingError()
    fun provideTitle(title: String)
    fun switchFilterIcon(icReadingFilterNotLearned: Int)
}
