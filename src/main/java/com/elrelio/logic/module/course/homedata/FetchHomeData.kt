/*
 * Loads course home data for a RequestApi inside viewModelScope. A refresh posts the network
 * result straight away and saves it under api.getKey(). A normal load posts the cached entry first
 * and then hands it to diffCacheData for the network comparison.
 */
package com.elrelio.logic.module.course.homedata

import androidx.lifecycle.viewModelScope
import kotlinx.coroutines.launch

fun CourseHomeViewModel.fetchHomeData(api:RequestApi,isRefresh: Boolean,callBack:((Any) -> Unit)?){
    viewModelScope.launch {
        if(isRefresh) {
            val resp = request { api.getNet() }
            repository.postValue(api.state(resp?.data))
            val data = resp?.data
            // The callback fires only for non-null data, after the state has been posted.
            if(null != data){
                callBack?.invoke(data)
            }
            if(resp != null){
                newIOLaunch {
                   saveHttpCache(api.getKey(),resp)
                }
            }
        }else{
            // Show the cached data first, then compare it with the network data
            val cache = fetchHttpCache(api.getKey(), api.getType())
            repository.postValue(api.state(cache?.data))
            diffCacheData(api, cache)
        }
    }
}
