/*
 * Receives RecentHistoryPresenter results: the history list, an error signal and a finish signal.
 */
package com.elrelio.logic.module.course.constracts

import com.elrelio.basic.mvp.MVPView
import com.elrelio.service_lib.api.bean.RecentHistory

interface RecentHistoryView : MVPView {
    fun provideRecentHistory(data: List<RecentHistory>)
    fun provideRecentHistoryError()
    fun provideRecentHistoryFinish()
}
