/*
 * Loads one daily reading by readingId, caches it, posts it as a sticky event and hands it to the
 * view. Call dailyReadingDetail first, because completeDailyReading does nothing while the cached
 * dailyReading is null.
 */
package com.elrelio.logic.module.discover.constracts

import com.elrelio.common.res.constant.BusEvent
import com.elrelio.logic.sys.base.BaseRCPresenter
import com.elrelio.service_lib.api.bean.DailyReading
import com.elrelio.service_lib.client.ApiClient
import org.simple.eventbus.EventBus

class DailyReadingDetailPresenter(view: DailyReadingDetailView) : BaseRCPresenter<DailyReadingDetailView>(view) {
    var readingId: String = ""
    var dailyReading: DailyReading? = null

    fun dailyReadingDetail(isInit: Boolean) {
        // An empty readingId skips the request entirely.
        if (readingId.isEmpty()) return
        request({
            ApiClient.retrofit().dailyReadingDetail(readingId)
        }, { resp ->
            dailyReading = resp.data
            // The event is sticky, so subscribers that register later still receive the latest
            // reading.
            EventBus.getDefault().postSticky(BusEvent(BusEvent.EVENT_READING_DETAIL, dailyReading))
            viewNotify { provideDailyReadingDetail(resp.data, isInit) }
        })
    }

    fun completeDailyReading(sectionId: String?) {
        // The completion request uses the cached reading's id.
        dailyReading?.apply {
            request({
                ApiClient.retrofit().completeDailyReading(id.toString(), sectionId)
            }, {
                viewNotify { studyCompleted() }
                postEvent(BusEvent(BusEvent.EVENT_DAILY_READING_COMPLETE, dailyReading))
            })
        }
    }
}
