/*
 * Loads the course home sections (big labels, small labels, top collection, live list and newer
 * zone) from a local HTTP cache and the network. The big-label request always runs first, because
 * its first label id keys the small-label and newer-zone requests. Cache entries are keyed by the
 * current project's majorFlag plus each API's key. Network data is delivered and cached only when
 * the API's diff reports a change. All IO work runs as coroutines in this scope, and their
 * exceptions are discarded.
 */
package com.elrelio.logic.module.course.homedata

import com.google.gson.reflect.TypeToken
import com.elneren.common.util.logD
import com.elrelio.logic.sys.ProjectController
import com.elrelio.logic.sys.http.HttpCache
import com.elrelio.service_lib.api.ComResp
import com.elrelio.service_lib.api.bean.CourseLabel
import com.elrelio.service_lib.api.bean.HomeTopWrap
import java.lang.reflect.Type
import kotlin.coroutines.CoroutineContext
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
                          private val repository: StateRepository):CoroutineScope {

    /**
     * For example, a majorFlag of 3 and key "live" give "majorFlag_3_live". With no current
     * project the flag part becomes "null".
     */
    private fun getCacheKey(key: String) = "majorFlag_${ProjectController.fetchProject()?.majorFlag}_${key}"

    private suspend fun <T> fetchHttpCache(key: String, type: Type):ComResp<T>? =
        HttpCache.get().getAsync(getCacheKey(key),type)

    private fun saveHttpCache(key: String, data: Any) {
        logD("CourseHomeViewModel saveCache:${getCacheKey(key)} $data")
        HttpCache.get().save(getCacheKey(key),data)
    }

    private fun removeHttpCache(key: String) = HttpCache.get().remove(key)

    /**
     * labelId follows the most recently requested label, while featuredId keeps the first big
     * label so removeAllCache can find its entries.
     */
    private var labelId:String = ""
    private var featuredId:String = ""
    val startTime = System.currentTimeMillis()

    // Exceptions thrown by IO jobs are swallowed by the handler
    private fun newIOLaunch(block: suspend CoroutineScope.() -> Unit): Job =
        launch(Dispatchers.IO + CoroutineExceptionHandler { _, _ -> }) { block() }

    /**
     * Big labels skip the cache, so the callback runs only after the network result passes diff
     * against a null cache. The four dependent requests are then launched concurrently and honour
     * isRefresh.
     */
    fun fetchAll(isRefresh: Boolean) {
        repository.loaded = true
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

    // Loads the network data and, when it differs from the cache, delivers and caches it
    private inline fun <reified T> diffCacheData(api: RequestApi<T>,cache: ComResp<T>?, noinline success: (ComResp<T>?) -> Unit)
            = newIOLaunch {
        // request turns any failure into null.
        val netData = request { api.request() }
        if (api.diff(cache, netData)) {
            success(netData)
            // Only a non-null response is cached, although success may still be handed null if
            // diff accepts it.
            if (netData != null) {
                saveHttpCache(api.key, netData)
            }
        }
    }

    // Delivers cached data first unless refreshing, then the network data if it differs
    private inline fun <reified T> fetchHomeData(api: RequestApi<T>, isRefresh: Boolean = false, noinline callBack: ((T) -> Unit)? = null)
            = newIOLaunch {
        // The anonymous TypeToken subclass, with T reified by inline, keeps the full generic type
        // so Gson can deserialize ComResp<T>.
        val cache = if (isRefresh) null else fetchHttpCache<T>(api.key, object : TypeToken<ComResp<T>>() {}.type)
        // The cached data is delivered at once and the network data may follow, so the callback
        // can run twice for one call.
        cache?.data?.let { callBack?.invoke(it) }
        diffCacheData(api, cache) { resp -> resp?.data?.let { callBack?.invoke(it) } }
    }

    // Uses cached data unless refreshing; otherwise loads from the network and caches the result
    private suspend inline fun <reified T> fetchHomeDataBySync(api: RequestApi<T>, isRefresh: Boolean = false):T? = coroutineScope {
        val cache = if (isRefresh) null else fetchHttpCache<T>(api.key, object : TypeToken<ComResp<T>>() {}.type)
        // A cache hit skips the network entirely. Otherwise a successful response is saved before
        // its data is returned.
        val resp = cache ?: request { api.request() }?.also { saveHttpCache(api.key, it) }
        resp?.data
    }

    private fun <T> removeCache(api: RequestApi<T>) = removeHttpCache(api.key)

    fun <T: HomeUIState> getStateFlow(clazz: Class<T>):MutableStateFlow<HomeUIState> = repository.getStateFlow(clazz)

    /**
     * Switches to Main before handing this flow, the listener and the optional label filter to the
     * repository.
     */
    fun StateFlow<HomeUIState>.subscribe(complete: OnNotifyHomeDataResult, inLabelId: String? = null) {
        launch(Dispatchers.Main) {
            repository.subscribe(this@subscribe,complete,inLabelId)
        }
    }

    /**
     * Any exception thrown by call yields null instead of propagating to the caller.
     */
    private suspend fun <T> request(call: suspend () -> ComResp<T>): ComResp<T>? = coroutineScope {
        runCatching { call() }.getOrNull()
    }

}
