/*
 * Callbacks the presenter uses to deliver a loaded reading and confirm completion.
 */
package com.elrelio.logic.module.discover.constracts

import com.elrelio.basic.mvp.MVPView
import com.elrelio.service_lib.api.bean.DailyReading

interface DailyWordDetailView : MVPView {
    fun provideDailyWordDetail(data: DailyReading, isInit: Boolean)

    fun studyCompleted()
}
