/*
 * Loads one home card: normally it shows cached data at once, then checks the server for changes
 * via newIOLaunch; on refresh it shows server data, calls back and caches it.
 */
package com.elrelio.logic.module.course.homedata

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
