/*
 * Loads the course home sections (big labels, small labels, top collection, live list and newer
 * zone) from a local HTTP cache and the network. The big-label request always runs first, because
 * its first label id keys the small-label and newer-zone requests. Cache entries are keyed by the
 * current project's majorFlag plus each API's key. Network data is delivered and cached only when
 * the API's diff reports a change. All IO work runs as coroutines in this scope, and their
 * exceptions are discarded.
 */
package com.elrelio.logic.module.course.homedata

import com.elneren.common.util.logD
import com.elrelio.logic.sys.ProjectController
import com.elrelio.logic.sys.http.HttpCache
import com.elrelio.service_lib.api.ComResp
import com.elrelio.service_lib.api.bean.CourseLabel
import com.elrelio.service_lib.api.bean.HomeTopWrap
import java.lang.reflect.Type
import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.CoroutineExceptionHandler
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class CourseHomeViewModel(override val coroutineContext: CoroutineContext,
                          internal val repository: StateRepository):CoroutineScope {

    /**
     * For example, a majorFlag of 3 and key "live" give "majorFlag_3_live". With no current
     * project the flag part becomes "null".
     */
    private fun getCacheKey(key: String) = "majorFlag_${ProjectController.fetchProject()?.majorFlag}_${key}"

    internal suspend fun <T> fetchHttpCache(key: String, type: Type):ComResp<T>? =
        HttpCache.get().getAsync(getCacheKey(key),type)

    internal fun saveHttpCache(key: String, data: Any) {
        logD("CourseHomeViewModel saveCache:${getCacheKey(key)} $data")
        HttpCache.get().save(getCacheKey(key),data)
    }

    private fun removeHttpCache(key: String) = HttpCache.get().remove(getCacheKey(key))

    /**
     * labelId follows the most recently requested label, while featuredId keeps the first big
     * label so removeAllCache can find its entries.
     */
    private var labelId:String = ""
    private var featuredId:String = ""
    val startTime = System.currentTimeMillis()

    // Exceptions thrown by IO jobs are swallowed by the handler
    internal fun newIOLaunch(block: suspend CoroutineScope.() -> Unit): Job =
        launch(Dispatchers.IO + CoroutineExceptionHandler { _, _ -> }) { block() }

    /**
     * Big labels skip the cache, so the callback runs only after the network result passes diff
     * against a null cache. The four dependent requests are then launched concurrently and honour
     * isRefresh.
     */
    fun fetchAll(isRefresh: Boolean) {
        repository.isLoaded = true
        fetchHomeData(ApiBigLabel,true){
            if(it.isNotEmpty()){
                labelId = it.first().id.toString()
                featuredId = labelId
                fetchHomeData(ApiSmallLabel(labelId),isRefresh)
                fetchHomeData(ApiHomeTopCollection,isRefresh)
                fetchHomeData(ApiHomeLive,isRefresh)
                fetchHomeData(ApiNewerZone(labelId),isRefresh)
            }
        }
    }

    /**
     * Steps run one after another on IO, with start and end hopped to Main. end runs whenever the
     * job completes, including after the early return or a failure.
     */
    fun fetchAllBySync(start:()->Unit,end:()->Unit){
        newIOLaunch{
            withContext(Dispatchers.Main) { start() }
            val body:List<CourseLabel>? = fetchHomeDataBySync(ApiBigLabel,true)
            // With no big labels there is no id to request the dependent sections with, so the job
            // ends here.
            if (body.isNullOrEmpty()) return@newIOLaunch
            labelId = body.first().id.toString()
            val smallBody = fetchHomeDataBySync(ApiSmallLabel(labelId))
            HomeUIState.SmallLabelState(smallBody,labelId)
            val collectionBody: HomeTopWrap? = fetchHomeDataBySync(ApiHomeTopCollection)
            HomeUIState.HomeTopCollection(collectionBody)
            val lives = fetchHomeDataBySync(ApiHomeLive)
            HomeUIState.HomeLiveState(lives)
            val newerZone = fetchHomeDataBySync(ApiNewerZone(labelId))
            HomeUIState.NewerZoneState(newerZone)
        }.invokeOnCompletion {
            launch(Dispatchers.Main) { end() }
        }
    }

    fun removeAllCache(){
        removeHttpCache(ApiHomeLive.key)
        removeHttpCache(ApiSmallLabel(featuredId).key)
        removeHttpCache(ApiNewerZone(featuredId).key)
    }

    /**
     * The small labels for the chosen label are always reloaded. Only the featured tab also
     * reloads the collection, live and newer-zone sections.
     */
    fun fetchNow(labelId:String,isFeatured: Boolean)= newIOLaunch{
        this@CourseHomeViewModel.labelId = labelId
        fetchHomeData(ApiSmallLabel(labelId),true)
        if(isFeatured) {
            fetchHomeData(ApiHomeTopCollection, true)
            fetchHomeData(ApiHomeLive, true)
            fetchHomeData(ApiNewerZone(labelId),true)
        }
    }

    fun onRefreshHomeLive() = newIOLaunch { fetchHomeData(ApiHomeLive,true) }

    fun onRefreshNewerZone(labelId:String) = newIOLaunch { fetchHomeData(ApiNewerZone(labelId),true) }

    /**
     * 首页当前需要更新的数据
     *
     * @param api 对应的数据请求api
     * @param isRefresh 是否是下拉刷新，只有下拉刷新的时候，走服务端，其他都是走接口差量更新
     * @param callBack 下拉刷新时，服务端返回的数据不为空则回调该数据
     */
    private fun <T> fetchHomeData(api: RequestApi<T>, isRefresh: Boolean = false, callBack: ((T) -> Unit)? = null)
            = newIOLaunch {
        if (!isRefresh) {
            val resp = fetchHttpCache<T>(api.key, api.type)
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

    /**
     * Loads data for [api]: a cached response is posted and returned at once while a fresh request runs
     * in the background; otherwise the network result is posted, cached and returned.
     */
    private suspend fun <T> fetchHomeDataBySync(api: RequestApi<T>, isRefresh: Boolean = false): T? {
        val cache: ComResp<T>? = fetchHttpCache(api.key, api.type)
        // A refresh skips the cache even when one exists.
        return if (null != cache && !isRefresh) {
            repository.postValue(api.state(cache.data))

            newIOLaunch {
                val netData = request { api.getNet() }
                val diff = api.diff(cache, netData)
                // Only changed network data is reposted and cached.
                if (diff) {
                    repository.postValue(api.state(netData?.data))
                    netData?.let { saveHttpCache(api.key, it) }
                }
            }
            cache.data
        } else {
            val netData = request { api.getNet() }
            // A null request result still posts a null-data state, and nothing is cached.
            repository.postValue(api.state(netData?.data))
            netData?.let { newIOLaunch { saveHttpCache(api.key, it) } }
            netData?.data
        }
    }

    private fun <T> removeCache(api: RequestApi<T>) = removeHttpCache(api.key)

    fun <T: HomeUIState> getStateFlow(clazz: Class<T>):MutableStateFlow<HomeUIState>? = repository.getStateFlow(clazz)

    /**
     * Switches to Main before handing this flow, the listener and the optional label filter to the
     * repository.
     */
    fun subscribe(state: StateFlow<HomeUIState>, complete: OnNotifyHomeDataResult, inLabelId: String? = null) {
        launch(Dispatchers.Main) {
            repository.subscribe(state,complete,inLabelId)
        }
    }

    /**
     * Any exception thrown by call, except cancellation, yields null instead of propagating to the
     * caller.
     */
    internal suspend fun <T> request(call: suspend () -> ComResp<T>): ComResp<T>? = coroutineScope {
        runCatching { call() }.onFailure { if (it is CancellationException) throw it }.getOrNull()
    }

}
