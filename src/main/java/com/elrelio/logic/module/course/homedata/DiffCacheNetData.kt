/*
 * Runs the request inside newIOLaunch, and api.diff alone decides whether the result is posted to
 * repository and saved under api.getKey().
 */
package com.elrelio.logic.module.course.homedata

import com.elrelio.service_lib.api.ComResp

// Loads the network data and publishes and caches it only if it differs from the cache
fun CourseHomeViewModel.diffCacheData(api: RequestApi, cache: ComResp<*>?) {
    newIOLaunch {
        val netData = request { api.getNet() }
        if(api.diff(cache, netData)){
            repository.postValue(api.state(netData?.data))
            // A null response can still be posted, but it is never saved.
            if(netData != null){
                saveHttpCache(api.getKey(),netData)
            }
        }
    }
}
