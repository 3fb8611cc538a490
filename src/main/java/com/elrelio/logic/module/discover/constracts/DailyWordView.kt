/*
 * Callbacks the daily word presenter uses to deliver the title, a page of results, a load failure
 * and the filter icon.
 */
package com.elrelio.logic.module.discover.constracts

import com.elrelio.basic.mvp.MVPView
import com.elrelio.service_lib.api.bean.DailyReadingResp

interface DailyWordView : MVPView {

    fun provideTitle(title: String)

    fun provideDailyWord(dailyReadingResp: DailyReadingResp)

    fun provideDailyWordError()

    fun switchFilterIcon(iconResId: Int)
}
