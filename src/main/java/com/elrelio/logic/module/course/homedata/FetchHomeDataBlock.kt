/*
 * Loads one home-page section for CourseHomeViewModel. Without refresh, it posts the cached
 * response first, then fetches in a coroutine started by model.newIOLaunch, and posts and caches
 * the network result only when api.diff reports a change. On refresh, it skips the cache, fetches
 * directly, posts, calls back and caches.
 */
package com.elrelio.logic.module.course.homedata

class FetchHomeDataBlock(
    private val  api:RequestApi,
    private val isRefresh:Boolean,
    private val  model:CourseHomeViewModel,
    private val callBack:((Any) -> Unit)?) {

    private val diffCacheFun by lazy {
        DiffCacheNetRequest(api)
    }

    suspend operator fun invoke(){
        if(!isRefresh){
            //读取本地缓存
            val cacheData =  model.fetchHttpCache(api.key, api.type)
            // Posts even when no cache entry exists, so api.state then receives null data.
            model.repository.postValue(api.state(cacheData?.data))
            model.newIOLaunch {
                //请求接口
                //diff api接口
                val netData =  model.request { diffCacheFun()}
                if (api.diff(cacheData, netData)) {
                    model.repository.postValue(api.state(netData?.data))
                    //保存
                    if (netData != null) {
                        model.saveHttpCache(api.key,netData)
                    }
                }
            }
        }else {
            val netData = model.request { api.getNet() }
            model.repository.postValue(api.state(netData?.data))
            //回调回去
            netData?.data?.let {
                // The callback runs only when the response and its data are both non-null.
                callBack?.invoke(it)
            }
            if (netData != null) {
                model.newIOLaunch {
                    model.saveHttpCache(api.key,netData)
                }
            }
        }
    }

}
