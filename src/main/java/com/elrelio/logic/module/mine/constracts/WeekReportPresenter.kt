/*
 * Presenter for a weekly report screen. It pushes the stored user profile to the view. It also
 * fetches the report for weekReportId from the API and hands the response's data field to the
 * view.
 */
package com.elrelio.logic.module.mine.constracts

import com.elrelio.logic.sys.UserController
import com.elrelio.logic.sys.base.BaseRCPresenter
import com.elrelio.service_lib.client.ApiClient

class WeekReportPresenter(view: WeekReportView) : BaseRCPresenter<WeekReportView>(view) {

    var weekReportId = ""

    fun loadUserInfo() {
        viewNotify {
            provideUserInfo(UserController.loadUserProfile())
        }
    }

    fun fetchWeekReport() {
        request({
            ApiClient.retrofit().getWeekReport(weekReportId)
        }, {
            viewNotify {
                provideWeekReport(it.data)
            }
        })
    }

}
