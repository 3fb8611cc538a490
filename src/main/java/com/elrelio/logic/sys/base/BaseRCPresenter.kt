/*
 * A base MVP presenter that runs network work in a main-thread coroutine scope and routes every
 * request through one HttpRequest helper. onCreate must build that helper before any request
 * method is called, onDestroy releases it, and detach hides the loading view and cancels the
 * scope. The plain, suspending, polling and multi-call variants all wrap the caller's start and
 * finish with showLoadingDialog and hideLoadingDialog, and those view calls only happen while the view is
 * attached. The cache variants combine HttpCache reads keyed by ApiCache.key() with net(), which
 * writes each successful response back under the same key.
 */
package com.elrelio.logic.sys.base

import android.os.Bundle
import com.elneren.common.ext.getPhoneStatePermission
import com.elrelio.basic.mvp.MVPPresenter
import com.elrelio.basic.mvp.MVPView
import com.elrelio.common.res.constant.BusEvent
import com.elrelio.logic.sys.ext.viewName
import com.elrelio.logic.sys.http.ApiCache
import com.elrelio.logic.sys.http.HttpCache
import com.elrelio.logic.sys.http.HttpError
import com.elrelio.logic.sys.http.HttpRequest
import com.elrelio.logic.sys.utils.DeviceIdUtils
import com.elrelio.service_lib.api.ComResp
import kotlin.coroutines.resume
import kotlin.coroutines.resumeWithException
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.cancel
import kotlinx.coroutines.delay
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch
import kotlinx.coroutines.suspendCancellableCoroutine
import kotlinx.coroutines.withContext
import org.simple.eventbus.EventBus

/**
 * Delegating CoroutineScope to MainScope means launch runs on the main dispatcher, and jobs
 * started here live until detach cancels the scope.
 */
open class BaseRCPresenter<V : MVPView>(view: V) : MVPPresenter<V>(view), CoroutineScope by MainScope() {

    //region 生命周期

    protected lateinit var httpRequest: HttpRequest

    override fun onCreate(bundle: Bundle?) {
        // Assigned before super.onCreate runs, so anything reached from the superclass's onCreate
        // already finds it set; any request made before onCreate throws
        // UninitializedPropertyAccessException on the lateinit field.
        httpRequest = HttpRequest.create()
        super.onCreate(bundle)
    }

    override fun onDestroy() {
        httpRequest.destroy()
        super.onDestroy()
    }

    override fun detach() {
        // hideLoading must run before super.detach, because viewNotify drops the call once the
        // view is no longer attached; cancel() then stops every job launched here, including
        // polls, and a cancelled MainScope cannot launch again.
        viewNotify { hideLoadingDialog() }
        cancel()
        super.detach()
    }

    //endregion

    //region 通用方法

    fun postEvent(event: BusEvent) {
        EventBus.getDefault().post(event)
    }

    fun viewNotify(block: V.() -> Unit) {
        // Calls made after the view detaches are silently dropped rather than failing.
        if (isViewAttached) {
            getView().block()
        }
    }

    /**
     * Returns an empty string when the activity is absent or is not a BaseMvpActivity.
     */
    fun viewFromSource(): String = when (val activity = mvpActivity) {
        is BaseMvpActivity<*> -> activity.fromSourceName()
        else -> ""
    }

    fun getViewName(): String {
        return mvpActivity?.viewName() ?: ""
    }


    suspend fun viewNotifyMain(block: V.() -> Unit) {
        // Lets code running on another dispatcher touch the view safely; the attachment check
        // still applies.
        withContext(Dispatchers.Main) {
            viewNotify(block)
        }
    }

    //endregion

    //region 请求方法

    val deviceId: String
        get() = if (mvpActivity.getPhoneStatePermission()) {
            // Recomputed on every access, so granting the phone-state permission later changes
            // which id source is used.
            DeviceIdUtils.hasPermissionDeviceId()
        } else {
            DeviceIdUtils.notPermissionDeviceId()
        }

    /**
     * 普通请求
     * @param call          协程挂起方法，用于请求网络数据
     * @param success       请求成功回调
     * @param error         请求失败回调
     * @param start         开始请求回调，默认在展示加载动画前执行
     * @param finish        结束请求回调，默认在隐藏加载动画后执行
     * @param loading       是否展示加载动画
     * @sample request(::test)
     */
    fun <M> request(
        call: suspend () -> ComResp<M>,
        success: ((ComResp<M>) -> Unit)? = null,
        error: ((HttpError) -> Unit)? = null,
        start: (() -> Unit)? = null,
        finish: (() -> Unit)? = null,
        loading: Boolean = true
    ) = httpRequest.request(call) {
        // Returns the handle from httpRequest.request; requestAsync and loopRequest call cancel()
        // on it. Start runs before the loading view is shown, and finish runs after it is hidden.
        onSuccess = { success?.invoke(it) }
        onError = { error?.invoke(it) }
        onStart = {
            start?.invoke()
            if (loading) viewNotify { showLoadingDialog() }
        }
        onFinish = {
            if (loading) viewNotify { hideLoadingDialog() }
            finish?.invoke()
        }
    }

    /**
     * 异步请求
     * @param call          协程挂起方法，用于请求网络数据
     * @param loading       是否展示加载动画
     */
    suspend fun <M> requestAsync(loading: Boolean = true, call: suspend () -> ComResp<M>) =
        suspendCancellableCoroutine<ComResp<M>> { continuation ->
            val requester = request(
                call,
                { continuation.resume(it) },
                { continuation.resumeWithException(HttpErrorException(it)) },
                loading = loading
            )
            // On success the coroutine resumes with the response, and on failure the HttpError is
            // thrown as HttpErrorException. If the awaiting coroutine is cancelled, the request
            // handle is cancelled.
            continuation.invokeOnCancellation {
                requester.cancel()
            }
        }

    /**
     * 轮询请求
     * @param intervalMillis        请求间隔（毫秒），用于轮训接口，请求之间的时间间隔（轮询接口时间控制，等待上次请求结果回来，在进行定时请求）
     * @param initialDelayMillis    第一次定时前的等待时间（毫秒），第一次请求前等待的时间，默认 0
     * @param loading               是否展示加载动画
     * @param call                  协程挂起方法，用于请求网络数据
     * @param shouldContinue        是否继续循环
     * @param success               请求成功回调
     * @param loopSuccess           循环请求成功回调（用于执行特殊逻辑）
     * @param error                 请求失败回调
     * @param finish                结束请求回调，默认在隐藏加载动画后执行
     */
    fun <M> loopRequest(
        intervalMillis: Long = 5_000L,
        initialDelayMillis: Long = 0L,
        loading: Boolean = false,
        call: suspend () -> ComResp<M>,
        shouldContinue: (ComResp<M>) -> Boolean,
        success: ((ComResp<M>) -> Unit)? = null,
        loopSuccess: ((ComResp<M>) -> Unit)? = null,
        error: ((HttpError) -> Unit)? = null,
        finish: (() -> Unit)? = null
    ): Job {
        // A negative interval throws IllegalArgumentException at call time, before anything is
        // launched; a negative initial delay is not checked, and delay() simply returns at once.
        require(intervalMillis >= 0L) { "intervalMillis must be greater than or equal to 0" }
        // Launched in the presenter scope, so detach cancels the poll.
        return launch {
            delay(initialDelayMillis)
            // Each round waits for the previous response, so requests never overlap.
            while (isActive) {
                // 等待本次请求结果返回，失败时结束轮询
                val resp = suspendCancellableCoroutine<ComResp<M>?> { continuation ->
                    val requester = request(
                        call,
                        { continuation.resume(it) },
                        {
                            // A failed round reports the error and then resumes with null, which
                            // the elvis below turns into a break, ending the poll.
                            error?.invoke(it)
                            continuation.resume(null)
                        },
                        loading = loading
                    )
                    continuation.invokeOnCancellation {
                        requester.cancel()
                    }
                } ?: break
                // success sees every response, but loopSuccess only sees rounds that continue. For
                // example, if shouldContinue returns true, true, false, then success fires three
                // times, loopSuccess twice, and then finish runs.
                success?.invoke(resp)
                if (!shouldContinue(resp)) break
                loopSuccess?.invoke(resp)
                // The interval counts from the arrival of a response to the next request, not at a
                // fixed rate; a 5000 ms interval with a 1000 ms request gives about 6000 ms
                // between starts.
                delay(intervalMillis)
            }
            // Runs after a stop or an error break. Cancellation during a delay or a pending
            // request throws instead, so finish is skipped.
            finish?.invoke()
        }
    }

    /**
     * 普通多个接口请求
     * @param calls         协程挂起方法 Map，key 为了区分请求结果
     * @param success       请求成功回调
     * @param error         请求失败回调
     * @param start         开始请求回调，默认在展示加载动画前执行
     * @param finish        结束请求回调，默认在隐藏加载动画后执行
     * @param loading       是否展示加载动画
     * @sample requestMulti(mapOf("biometrics" to ::biometrics, "test" to ::test))
     */
    fun requestMulti(
        calls: Map<String, suspend () -> ComResp<*>>,
        success: ((Map<String, ComResp<*>>) -> Unit)? = null,
        error: ((HttpError) -> Unit)? = null,
        start: (() -> Unit)? = null,
        finish: (() -> Unit)? = null,
        loading: Boolean = true
    ) = httpRequest.requestMulti(calls) {
        // success receives a map keyed like calls, holding each call's response.
        onSuccess = { success?.invoke(it) }
        onError = { error?.invoke(it) }
        onStart = {
            start?.invoke()
            if (loading) viewNotify { showLoadingDialog() }
        }
        onFinish = {
            if (loading) viewNotify { hideLoadingDialog() }
            finish?.invoke()
        }
    }

    //endregion

    //region 缓存方法

    /**
     * 缓存请求
     * @param   success        成功回调
     * @param   error          成功失败回调
     * @sample  cache(test(), { }, { })
     */
    fun <T> cache(
        apiCache: ApiCache<ComResp<T>>,
        success: ((ComResp<T>) -> Unit)? = null,
        error: (() -> Unit)? = null
    ) {
        // Looks up the entry by the ApiCache key and type; a miss, reported as null, goes to
        // error.
        HttpCache.get().get(apiCache.key(), apiCache.type()) { response: ComResp<T>? ->
            if (response != null) {
                // The intercept runs on every cache hit, before success sees the response.
                apiCache.cacheReadIntercept(response)
                // With no success callback, the elvis makes a cache hit fall through to error as
                // well.
                success?.invoke(response) ?: error?.invoke()
            } else {
                error?.invoke()
            }
        }
    }

    /**
     * 普通网络请求
     * @param   success        成功回调
     * @param   error          成功失败回调
     * @param   start          开始请求回调，默认在展示加载动画前执行
     * @param   finish         结束请求回调，默认在隐藏加载动画后执行
     * @sample  net(test(), { }, { })
     */
    fun <T> net(
        apiCache: ApiCache<ComResp<T>>,
        success: ((ComResp<T>) -> Unit)? = null,
        error: ((HttpError) -> Unit)? = null,
        start: (() -> Unit)? = null,
        finish: (() -> Unit)? = null,
        loading: Boolean = true
    ) {
        // A successful response is stored under the ApiCache key before success runs, so later
        // cache() reads return it.
        httpRequest.request({ apiCache.net() }) {
            onSuccess = {
                HttpCache.get().save(apiCache.key(), it)
                success?.invoke(it)
            }
            onError = { error?.invoke(it) }
            onStart = {
                start?.invoke()
                if (loading) viewNotify { showLoadingDialog() }
            }
            onFinish = {
                if (loading) viewNotify { hideLoadingDialog() }
                finish?.invoke()
            }
        }
    }

    /**
     * 差异网络请求
     * @param   success        成功回调，返回标注，是否是缓存数据(new = false 时为缓存，new = true 或者 空 为网络)
     * @param   error          成功失败回调
     * @param   start          开始请求回调，默认在展示加载动画前执行
     * @param   finish         结束请求回调，默认在隐藏加载动画后执行
     * @sample  netDiffCache(test(), { }, { })
     */
    fun <T> netDiffCache(
        apiCache: ApiCache<ComResp<T>>,
        success: ((ComResp<T>, new: Boolean?) -> Unit)? = null,
        error: ((HttpError) -> Unit)? = null,
        start: (() -> Unit)? = null,
        finish: (() -> Unit)? = null,
        loading: Boolean = true
    ) {
        httpRequest.request({ apiCache.net() }) {
            // Reads the old cache entry before overwriting it, so the flag compares the previous
            // value with the new one; cached equal to resp gives false.
            onSuccess = { resp ->
                cache(apiCache, { cached ->
                    HttpCache.get().save(apiCache.key(), resp)
                    success?.invoke(resp, cached != resp)
                }, {
                    // With no earlier entry the data always counts as new.
                    HttpCache.get().save(apiCache.key(), resp)
                    success?.invoke(resp, true)
                })
            }
            onError = { error?.invoke(it) }
            onStart = {
                start?.invoke()
                if (loading) viewNotify { showLoadingDialog() }
            }
            onFinish = {
                if (loading) viewNotify { hideLoadingDialog() }
                finish?.invoke()
            }
        }
    }

    /**
     * 先缓存后网络请求
     * @param   refresh         是否跳过缓存
     * @param   success        成功回调，缓存数据与网络数据都会回调
     * @param   error          成功失败回调
     * @param   start          开始请求回调，默认在展示加载动画前执行
     * @param   finish         结束请求回调，默认在隐藏加载动画后执行
     * @param   loading        是否启动加载动画（只针对网络请求）
     * @sample  cacheAndNet(test(), { }, { }, refresh = false, loading = true)
     */
    fun <T> cacheAndNet(
        apiCache: ApiCache<ComResp<T>>,
        success: ((ComResp<T>) -> Unit)? = null,
        error: ((HttpError) -> Unit)? = null,
        start: (() -> Unit)? = null,
        finish: (() -> Unit)? = null,
        refresh: Boolean = false,
        loading: Boolean = true
    ) {
        // refresh skips reading the cache entirely and goes straight to the network.
        if (refresh) {
            net(apiCache, success, error, start, finish,loading)
        } else {
            cache(
                apiCache,
                {
                    // On a hit, success fires twice: first with cached data and again when the
                    // network answers. Loading is shown only for the network leg.
                    success?.invoke(it)
                    net(apiCache, success, error, start, finish,loading)
                },
                fun() {
                    // On a miss, only the network path runs.
                    net(apiCache, success, error, start, finish,loading)
                })
        }
    }

    /**
     * 有缓存时使用缓存，无缓存时网络请求
     * @param   success        成功回调
     * @param   error          成功失败回调
     * @param   start          开始请求回调，默认在展示加载动画前执行
     * @param   finish         结束请求回调，默认在隐藏加载动画后执行
     * @param   loading        是否启动加载动画（只针对网络请求）
     * @sample  cacheOrNet(test(), { }, { })
     */
    fun <T> cacheOrNet(
        apiCache: ApiCache<ComResp<T>>,
        success: ((ComResp<T>) -> Unit)? = null,
        error: ((HttpError) -> Unit)? = null,
        start: (() -> Unit)? = null,
        finish: (() -> Unit)? = null,
        loading: Boolean = true
    ) {
        // success is wrapped in a non-null lambda, so a hit never falls through to error; a hit
        // also never touches the network.
        cache(
            apiCache,
            { success?.invoke(it) },
            fun() {
                net(apiCache, success, error, start, finish, loading)
            })
    }

    /**
     * 先网络后缓存请求
     * @param   success        成功回调
     * @param   error          成功失败回调
     * @param   start          开始请求回调，默认在展示加载动画前执行
     * @param   finish         结束请求回调，默认在隐藏加载动画后执行
     * @param   loading        是否启动加载动画（只针对网络请求）
     * @sample  netOrCache(test(), { }, { })
     */
    fun <T> netOrCache(
        apiCache: ApiCache<ComResp<T>>,
        success: ((ComResp<T>) -> Unit)? = null,
        error: ((HttpError) -> Unit)? = null,
        start: (() -> Unit)? = null,
        finish: (() -> Unit)? = null,
        loading: Boolean = true
    ) {
        // Network first; a successful response is cached by net. On failure the cached copy is
        // tried, and on a miss, or on a hit with a null success, error receives the original
        // network HttpError.
        net(apiCache, { success?.invoke(it) }, { httpError ->
            cache(apiCache, success) { error?.invoke(httpError) }
        }, start, finish, loading)
    }

    //endregion

}
