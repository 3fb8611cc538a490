/*
 * Loads the daily-practice list for the keep-learning screen in two steps. dailyCache pushes the
 * cached PRACTICE_LIST response to the view. dailyNet fetches the same key from the network,
 * stores it in dataDaily and pushes it only when it differs from the cache.
 */
package com.elrelio.logic.module.discover.constracts

import com.elrelio.logic.sys.base.BaseRCPresenter
import com.elrelio.logic.sys.http.ApiCache
import com.elrelio.service_lib.api.ComResp
import com.elrelio.service_lib.api.bean.DailyPractice

class DiscoveryKeepLearnPresenter(view: DiscoveryKeepLearnView) :
    BaseRCPresenter<DiscoveryKeepLearnView>(view) {

    var dataDaily: List<DailyPractice>? = null

    fun dailyCache() {
        cache(ApiCache.PRACTICE_LIST,
            success = { resp: ComResp<List<DailyPractice>> ->
                viewNotify { provideDailys(resp.data) }
            })
    }

    fun dailyNet() {
        // No loading indicator is shown, and dataDaily takes every network result, even an
        // unchanged one.
        netDiffCache(ApiCache.PRACTICE_LIST,
            success = { resp: ComResp<List<DailyPractice>>, isDiff: Boolean? ->
                this.dataDaily = resp.data
                // only refresh the view when the network result differs from the cache
                if (isDiff == true) {
                    viewNotify { provideDailys(resp.data) }
                }
            }, loading = false)
    }
}
