/*
 * Returns a RequestApi's course labels, either from the cache or from the network. With a cached
 * ComResp and isRefresh false, it posts and returns the cached data. A launched job then fetches
 * from the network, and posts and caches that result only if request.diff reports a change.
 * Otherwise, it fetches from the network, then posts and returns that data, saving a non-null
 * response in a separate launch.
 */
package com.elrelio.logic.module.course.homedata

import com.elrelio.service_lib.api.ComResp
import com.elrelio.service_lib.api.bean.CourseLabel

suspend fun CourseHomeViewModel.fetchHomeDataBySync(
    request: RequestApi,
    isRefresh: Boolean = true
): List<CourseLabel>? {
    val catchData = fetchHttpCache(request.key, request.type) as? ComResp<*>
    // A cache miss takes the network path even when isRefresh is false.
    if (catchData != null && !isRefresh) {
      // Return the cached data and update it from the network in the background
      repository.postValue(request.state(catchData.data))
        newIOLaunch {
            val newInternetData = this@fetchHomeDataBySync.request { request.getNet() as? ComResp<List<CourseLabel>> }
            if (request.diff(catchData, newInternetData)) {
              repository.postValue(
                  request.state(newInternetData?.data)
              )
                newInternetData?.run { saveHttpCache(request.key, newInternetData) }
            }
        }
        return (catchData.data as List<CourseLabel>?)
    } else {
        val newInternetData =
            this.request {
                request.getNet() as? ComResp<List<CourseLabel>>
            }
       repository.postValue(request.state(newInternetData?.data))
        newInternetData?.run {
            newIOLaunch {
                saveHttpCache(request.key, newInternetData)
            }
        }
        return newInternetData?.data
    }
}
