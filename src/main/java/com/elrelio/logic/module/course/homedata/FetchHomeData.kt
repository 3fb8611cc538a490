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

/*
 * Loads one home card: normally it shows cached data at once, then checks the server for changes
 * via newIOLaunch; on refresh it shows server data, calls back and caches it.
 */
/**
 * 首页当前需要更新的数据
 *
 * @param api 对应的数据请求api
 * @param isRefresh 是否是下拉刷新，只有下拉刷新的时候，走服务端，其他都是走接口差量更新
 * @param callBack 下拉刷新时，服务端返回的数据不为空则回调该数据
 */
suspend fun CourseHomeViewModel.fetchHomeData(
    api: RequestApi<Any>,
    isRefresh: Boolean,
    callBack: ((data: Any) -> Unit)? = null
) {
    if (!isRefresh) {
        val cache = fetchHttpCache<Any>(api.key, api.type)
        repository.postValue(api.state(cache?.data))
        newIOLaunch { fetchNowCardDiff(api, cache) }
    } else {
        val data = request { api.fetchNowCardNet() }
        repository.postValue(api.state(data?.data))
        // A null response stops here after posting a null-data state, so there is no callback and
        // no caching.
        data ?: return
        data.data?.let { callBack?.invoke(it) }
        newIOLaunch { fetchNowCardSaveCache(api, data) }
    }
}

/*
 * Publishes course home data to repository: a normal load shows the cached copy first and then the
 * network copy, while a refresh skips the cache and fetches directly.
 */
suspend fun <T> CourseHomeViewModel.fetchHomeData(
    api: RequestApi,
    isRefresh: Boolean = false,
    callBack: ((T) -> Unit)? = null
) {
    if (!isRefresh) {
        val resp = fetchHttpCache(api.key, api.type)
        // With nothing cached, api.state still receives null data and that result is published.
        repository.postValue(api.state(resp?.data))

        // Refresh from the network in the background; only publish and cache if it differs from the cached copy
        newIOLaunch {
            val new = request {
                api.getNet()
            }
            if (api.diff(resp, new)) {
                repository.postValue(api.state(new?.data))

                new?.apply {
                    saveHttpCache(api.key, this@apply)
                }
            }
        }
    } else {
        val resp = request {
            api.getNet()
        }
        repository.postValue(api.state(resp?.data))
        // callBack runs only on refresh and only when the response has non-null data.
        resp?.data?.apply {
            callBack?.invoke(this)
        }

        resp?.apply {
            newIOLaunch {
                saveHttpCache(api.key, this@apply)
            }
        }
    }

}
