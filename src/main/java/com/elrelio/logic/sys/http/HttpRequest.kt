/*
 * Runs API calls on a scope bound to the main thread and turns each result into callbacks. A
 * Requester runs one call on the IO dispatcher, returns to the main thread, sends code 200 to
 * onSuccess and throws for anything else; handleError then maps the throwable to an HttpError for
 * onError, and onFinish runs when the job completes. cacheAndNet, cache and net add HttpCache
 * reads and writes around a single Requester. MultiRequester starts several calls at once and
 * collects their responses by key.
 */
package com.elrelio.logic.sys.http

import com.elneren.common.Utils
import com.elneren.common.util.SPUtils
import com.elrelio.logic.R
import com.elrelio.logic.sys.network.isCurNetConnected
import com.elrelio.logic.sys.utils.printErrorLog
import com.elrelio.service_lib.LoginReceiver
import com.elrelio.service_lib.MBAService
import com.elrelio.service_lib.api.ComResp
import java.util.concurrent.CancellationException
import kotlinx.coroutines.CoroutineExceptionHandler
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Deferred
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.async
import kotlinx.coroutines.cancel
import kotlinx.coroutines.launch
import kotlinx.coroutines.supervisorScope
import kotlinx.coroutines.withContext

/**
 * Instances come only from create(). Every job launched here is a child of the MainScope delegate,
 * so all of them stop together on destroy.
 */
class HttpRequest private constructor(): CoroutineScope by MainScope() {

    companion object {
        fun create() = HttpRequest()
    }

    /**
     * 销毁
     */
    fun destroy() {
        // Cancelling the scope cancels every running job, and each job's completion handler then
        // reports the cancellation and calls onFinish.
        cancel()
    }

    /**
     * 请求单个接口，建议复写handleResp和handleError方法
     */
    fun <T> request(call: suspend () -> ComResp<T>, init: (Requester<T>.() -> Unit)? = null)
            = Requester(call, init)

    /**
     * 用例：request(null, requester1, requester2)
     * 用例：request(sendRequest, requester1)
     */
    fun request(sendRequest: TaskGroup? = null, vararg requesters: Requester<*>): TaskGroup {

        // A group that is passed in is reused and extended; otherwise a new group is sized to the
        // number of requesters.
        val taskGroup = sendRequest ?: TaskGroup(requesters.size)

        requesters.forEach {
            taskGroup.append(it)
            // Each requester leaves the group once its job completes, whether it succeeded, failed
            // or was cancelled.
            it.job.invokeOnCompletion { ex -> taskGroup.remove(it) }
        }

        return taskGroup
    }

    /**
     * 先缓存后网络
     * @param apiCache 网络接口和缓存键值
     * @param success 成功回调，读取到缓存时调用，网络数据经diff后再次调用
     * @param error 错误回调
     * @param start 开始回调
     * @param finish 结束回调
     * @param refresh 是否强刷，强刷则不会从缓存中读取
     */
    fun <T> cacheAndNet(apiCache: ApiCache<ComResp<T>>, success: ((ComResp<T>)->Unit)? = null,
                        error: ((HttpError)->Unit)? = null, start: (()->Unit)? = null,
                        finish: (()->Unit)? = null, refresh: Boolean = false) {
        if (refresh) {
            net(apiCache, success, error, start, finish)
        } else {
            // On a cache hit, success fires first with the cached response and then the network is
            // asked; on a miss, the trailing lambda runs a plain network request.
            cache(apiCache, {
                success?.invoke(it)
                net(apiCache, { data ->
                    HttpCache.get().diff(data, it, {
                        // success fires a second time with network data only through diff's
                        // callback, which gets the fresh data and the cached response.
                        success?.invoke(data)
                    })
                }, error, start, finish)
            }) {
                net(apiCache, success, error, start, finish)
            }
        }
    }

    /**
     * 只读取缓存
     * @param apiCache 网络接口和缓存键值
     */
    fun <T> cache(apiCache: ApiCache<ComResp<T>>, success: ((ComResp<T>) -> Unit)? = null,
                  error: (() -> Unit)? = null) {

        // The lookup returns a nullable response, and null counts as a miss that goes to error.
        HttpCache.get().get(apiCache.key(), apiCache.type()) {
            it?.let { resp ->
                apiCache.cacheReadIntercept(resp)
                success?.invoke(resp)
            } ?: error?.invoke()
        }
    }

    /**
     * 只从网络获取
     * @param apiCache 网络接口和缓存键值
     * @param success 成功回调，可进行二次处理
     * @param error 错误回调
     * @param start 开始回调
     * @param finish 结束回调
     */
    fun <T> net(apiCache: ApiCache<ComResp<T>>, success: ((ComResp<T>)->Unit)? = null,
                error: ((HttpError)->Unit)? = null, start: (()->Unit)? = null,
                finish: (()->Unit)? = null, loading: Boolean = true) {
        request( call = { apiCache.net() }) {
            // Only a 200 response reaches here. It passes through cacheSaveIntercept and is saved
            // under the same key used for reads, and success runs from the save callback.
            onSuccess = {
                apiCache.cacheSaveIntercept(it)
                HttpCache.get().save(apiCache.key(), it) {
                    success?.invoke(it)
                }
            }
            onError = {
                error?.invoke(it)
            }
            onStart = {
                start?.invoke()
            }
            onFinish = {
                finish?.invoke()
            }
        }
    }

    /**
     * 并发多个接口
     */
    fun requestMulti(calls: Map<String, suspend () -> ComResp<*>>,
                           init: (MultiRequester.() -> Unit)? = null) = MultiRequester(calls, init)

    //region
    /**
     * 单个请求实例化
     */
    open inner class Requester<T>(call: suspend () -> ComResp<T>, init: (Requester<T>.() -> Unit)? = null) {

        var onStart : (()->Unit)?               = null
        var onFinish: (()->Unit)?               = null
        var onSuccess: ((ComResp<T>)->Unit)?    = null
        var onError: ((HttpError)->Unit)?       = null

        @JvmName("setOnStartBlock") fun setOnStart(block: () -> Unit) { onStart = block }
        @JvmName("setOnFinishBlock") fun setOnFinish(block: () -> Unit) { onFinish = block }
        @JvmName("setOnSuccessBlock") fun setOnSuccess(block: (ComResp<T>) -> Unit) { onSuccess = block }
        @JvmName("setOnErrorBlock") fun setOnError(block: (HttpError) -> Unit) { onError = block }

        // Kotlin runs initializers in declaration order, so this block runs before the job is
        // launched below and callbacks set by init are already in place.
        init {
            init?.invoke(this)
        }

        // The handler only logs throwables that escape the coroutine; failures of the call itself
        // are caught inside.
        val job = launch(CoroutineExceptionHandler { _, throwable -> throwable.printErrorLog() }) {
            onStart()
            withContext(Dispatchers.IO) {
                try {
                    val resp = call()
                    // handleResp runs inside the try, so the error it throws for a non-200 code is
                    // caught below and reported through handleError on the main thread.
                    withContext(Dispatchers.Main) { handleResp(resp) }
                } catch (throwable: Throwable) {
                    withContext(Dispatchers.Main) { handleError(throwable) }
                }
            }
        }

        init {
            // it is null when the body finished normally. After cancel or destroy it holds the
            // cancellation, so onError gets -2, or -1 when offline, before onFinish.
            job.invokeOnCompletion {
                it?.let { handleError(it) } //协程执行抛出的异常捕获
                onFinish()
            }
        }

        fun cancel() {
            job.cancel()
        }

        /**
         * 处理接口返回
         * 若需自定义处理，直接复写并不要调用super即可
         */
        protected open fun handleResp(resp: ComResp<T>) {
            when (resp.code) {
                ApiCode.SUCCESS -> { //请求成功，接口返回
                    onSuccess(resp)
                }
                else -> {
                    resp.error?.let {
                        if (it.code.isNotEmpty()) {
                            // A non-numeric server code makes toInt throw, and that exception is
                            // reported as unknown error 0.
                            throw MBAError(it.code.toInt(), it.message)
                        }
                    }
                    throw ApiError(resp.code, resp.message)
                }
            }
        }

        protected open fun handleError(throwable: Throwable) {

            throwable.printErrorLog("api error")

            val error = when {
                // The connectivity check comes first, so while offline every error becomes -1,
                // even a 401 ApiError, and the LoginReceiver sends below are skipped.
                !isCurNetConnected() -> { //网络未连接
                    HttpError(ApiCode.NO_NETWORK, Utils.app.getString(R.string.com_network_error))
                }
                throwable is CancellationException -> { //请求取消异常
                    HttpError(ApiCode.CANCELED, null, throwable)
                }
                throwable is ApiError -> { //请求错误，接口返回
                    // 401 and 602 are sent through LoginReceiver with the server message, while
                    // 601 only stores the refreshSignKey flag. Every code still ends up as an
                    // HttpError with that code.
                    when(throwable.code) {
                        //token失效
                        ApiCode.LOGOUT -> LoginReceiver.send(throwable.msg, MBAService.WHAT_LOGOUT)
                        //续签key
                        ApiCode.SIGN_OVERDUE -> SPUtils.getInstance().put("refreshSignKey",true)
                        ApiCode.NO_PHONE -> LoginReceiver.send(throwable.msg, MBAService.WHAT_NO_PHONE)
                    }

                    HttpError(throwable.code, throwable.msg) }
                throwable is MBAError -> { //请求错误，接口返回的错误码
                    HttpError(throwable.code, throwable.msg, throwable)
                }
                else -> {
                    HttpError(ApiCode.UNKNOWN, null, throwable) //未知错误
                }
            }

            onError(error)
        }

        protected fun onStart() {
            onStart?.invoke()
        }

        protected fun onSuccess(resp: ComResp<T>) {
            onSuccess?.invoke(resp)
        }

        protected fun onError(httpError: HttpError) {
            onError?.invoke(httpError)
        }

        protected fun onFinish() {
            onFinish?.invoke()
        }
    }

    /**
     * 多个请求实例化
     */
    open inner class MultiRequester(val calls: Map<String, suspend () -> ComResp<*>>,
                               init: (MultiRequester.() -> Unit)? = null) {

        var onStart: (()->Unit)?                            = null
        var onFinish: (()->Unit)?                           = null
        var onSuccess: ((Map<String, ComResp<*>>)->Unit)?   = null
        var onError: ((HttpError)->Unit)?                   = null

        @JvmName("setOnStartBlock") fun setOnStart(block: () -> Unit) { onStart = block }
        @JvmName("setOnFinishBlock") fun setOnFinish(block: () -> Unit) { onFinish = block }
        @JvmName("setOnSuccessBlock") fun setOnSuccess(block: (Map<String, ComResp<*>>) -> Unit) { onSuccess = block }
        @JvmName("setOnErrorBlock") fun setOnError(block: (HttpError) -> Unit) { onError = block }

        init {
            init?.invoke(this)
        }

        /**
         * The empty handler silences throwables that escape this coroutine, and the completion
         * handler below still reports them.
         */
        val job = launch(CoroutineExceptionHandler { _, _ -> }) {
            onStart()

            supervisorScope {
                // Every call is started before any await, so all requests run at the same time on the
                // IO dispatcher.
                val requestMap = HashMap<String, Deferred<ComResp<*>>>()
                calls.forEach {
                    requestMap[it.key] = async(Dispatchers.IO) {
                        it.value()
                    }
                }

                val respMap = HashMap<String, ComResp<*>>()
                // Results are awaited in HashMap iteration order, not in call order. Each failure goes
                // to handleError on its own, so onError can fire once per failing key.
                requestMap.forEach {
                    try {
                        val resp = it.value.await()
                        handleResp(resp)
                        // A key is stored only after handleResp accepts its response.
                        respMap[it.key] = resp
                    } catch (e: Throwable) {
                        if (e is CancellationException) throw e
                        e.printErrorLog()
                        handleError(e)
                    }
                }
                // This is reached even when calls failed, so onSuccess may get a partial or empty map.
                onSuccess(respMap)
            }
        }

        init {
            job.invokeOnCompletion {
                it?.let(::handleError) //协程执行抛出的异常捕获
                onFinish()
            }
        }

        fun cancel() {
            job.cancel()
        }

        /**
         * 处理接口返回
         * 若需自定义处理，直接复写并不要调用super即可
         */
        protected open fun handleResp(resp: ComResp<*>) {
            when (resp.code) {
                ApiCode.SUCCESS -> { //请求成功，接口返回
                }
                else -> {
                    // No error object is checked here: any code other than 200 becomes an
                    // ApiError.
                    throw ApiError(resp.code, resp.message)
                }
            }
        }

        protected open fun handleError(throwable: Throwable) {

            val error = when {
                !isCurNetConnected() -> { //网络未连接
                    HttpError(ApiCode.NO_NETWORK, Utils.app.getString(R.string.com_network_error))
                }
                throwable is CancellationException -> { //请求取消异常
                    HttpError(ApiCode.CANCELED, null, throwable)
                }
                throwable is ApiError -> { //请求错误，接口返回
                    when(throwable.code) {
                        //token失效
                        ApiCode.LOGOUT -> LoginReceiver.send(throwable.msg, MBAService.WHAT_LOGOUT)
                        //续签key
                        ApiCode.SIGN_OVERDUE -> SPUtils.getInstance().put("refreshSignKey",true)
                        ApiCode.NO_PHONE -> LoginReceiver.send(throwable.msg, MBAService.WHAT_NO_PHONE)
                    }
                    HttpError(throwable.code, throwable.msg) }
                else -> {
                    HttpError(ApiCode.UNKNOWN, null, throwable) //未知错误
                }
            }
            onError(error)
        }

        protected fun onStart() {
            onStart?.invoke()
        }

        protected fun onSuccess(resps: Map<String, ComResp<*>>) {
            onSuccess?.invoke(resps)
        }

        protected fun onError(httpError: HttpError) {
            onError?.invoke(httpError)
        }

        protected fun onFinish() {
            onFinish?.invoke()
        }
    }
    //endregion
}
