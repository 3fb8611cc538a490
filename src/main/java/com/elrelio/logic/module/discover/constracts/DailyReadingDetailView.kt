/*
 * Callbacks for receiving a loaded reading with the caller's isInit flag, and a completion notice.
 */
package com.elrelio.logic.module.discover.constracts

import com.elrelio.basic.mvp.MVPView
import com.elrelio.service_lib.api.bean.DailyReading

interface DailyReadingDetailView : MVPView {
    fun provideDailyReadingDetail(data: DailyReading, isInit: Boolean)

    fun studyCompleted()
}
