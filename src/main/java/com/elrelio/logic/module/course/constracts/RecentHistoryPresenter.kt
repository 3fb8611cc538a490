/*
 * Loads recent history with showLoading off, sends the list to the view (empty when data is null),
 * signals an error and toasts on failure, and passes a finish callback as finally.
 */
package com.elrelio.logic.module.course.constracts

import com.elrelio.logic.sys.base.BaseRCPresenter
import com.elrelio.service_lib.client.ApiClient

class RecentHistoryPresenter(view: RecentHistoryView) : BaseRCPresenter<RecentHistoryView>(view) {

    fun recentHistory() {
        request(
            { ApiClient.retrofit().recentHistory() },
            { viewNotify { provideRecentHistory(it.data ?: emptyList()) } },
            {
                viewNotify { provideRecentHistoryError() }
                it.toast()
            },
            finish = { viewNotify { provideRecentHistoryFinish() } },
            loading = false
        )
    }
}
