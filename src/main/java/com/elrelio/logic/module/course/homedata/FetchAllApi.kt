/*
 * Loads one RequestApi's data into repository, either fetched from the network or cache-first. On
 * refresh, it fetches and posts request.state of the result, passes any non-null data to callBack,
 * and saves the response under request.key in a separate launch. Otherwise, it posts the cached
 * data, and posts and saves network data only if request.diff reports a change.
 */
package com.elrelio.logic.module.course.homedata

import com.elrelio.service_lib.api.ComResp

suspend fun CourseHomeViewModel.fetchAllApi(
    request: RequestApi,
    isRefresh: Boolean,
    callBack: ((Any) -> Unit)?
) {
    if (isRefresh) {
        val comResp = this.request { request.getNet() } as? ComResp<*>
        // A null or failed-cast response still posts request.state(null).
        repository.postValue(request.state(comResp?.data))
        comResp?.data?.run {
            callBack?.invoke(this)
        }
        comResp?.run {
            newIOLaunch { saveHttpCache(request.key, comResp) }
        }
    } else {
        // Show the cached data first, then refresh it from the network in the background
        val catchData = fetchHttpCache(request.key, request.type) as? ComResp<*>
        repository.postValue(request.state(catchData?.data))
        newIOLaunch {
            val newInternetData = this@fetchAllApi.request { request.getNet() } as? ComResp<*>
            if (request.diff(catchData, newInternetData)) {
                repository.postValue(request.state(newInternetData?.data))
                newInternetData?.run { saveHttpCache(request.key, newInternetData) }
            }
        }
    }
    return
}
