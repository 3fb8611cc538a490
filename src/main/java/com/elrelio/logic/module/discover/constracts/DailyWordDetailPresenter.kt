/*
 * Fetches one daily reading by wordId, keeps it in dailyReading and pushes it to the view.
 * completeDailyWord reports completion only for that stored reading, so dailyWordDetail must
 * succeed first. On success it notifies the view and posts a bus event carrying the reading.
 */
package com.elrelio.logic.module.discover.constracts

import com.elrelio.common.res.constant.BusEvent
import com.elrelio.logic.sys.base.BaseRCPresenter
import com.elrelio.service_lib.api.bean.DailyReading
import com.elrelio.service_lib.client.ApiClient

class DailyWordDetailPresenter(view: DailyWordDetailView) :
    BaseRCPresenter<DailyWordDetailView>(view) {
    var wordId = ""
    var title = ""

    var dailyReading: DailyReading? = null

    fun dailyWordDetail(isInit: Boolean) {
        // An unset id sends no request and leaves the view untouched.
        if (wordId.isEmpty()) return
        request({ ApiClient.retrofit().dailyReadingDetail(wordId) }, {
            dailyReading = it.data
            viewNotify { provideDailyWordDetail(it.data, isInit) }
        })
    }

    fun completeDailyWord() {
        dailyReading?.let {
            request({ ApiClient.retrofit().completeDailyReading(it.id.toString()) }, {
                viewNotify { studyCompleted() }
                postEvent(BusEvent(BusEvent.EVENT_DAILY_WORD_COMPLETE, dailyReading))
            }, {
                it.toast()
            })
        }
    }
}
