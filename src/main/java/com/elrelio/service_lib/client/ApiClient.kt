/*
 * Lazily builds one OkHttp client, one Retrofit instance and one ApiStores proxy, and returns the
 * same ApiStores on every later call. The client chains application interceptors (encryption,
 * mock, cache control) and network interceptors (cache rewrite, headers) around a 200 MB disk
 * cache. The three nullable fields are filled in that order, and each step needs the one before
 * it.
 */
package com.elrelio.service_lib.client

import com.blankj.utilcode.util.PathUtils
import com.elrelio.logic.config.MbaBuildConfig
import com.elrelio.service_lib.api.ApiStores
import me.jessyan.retrofiturlmanager.RetrofitUrlManager
import okhttp3.Cache
import okhttp3.ConnectionSpec
import okhttp3.Dispatcher
import okhttp3.OkHttpClient
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory
import java.io.File
import java.util.concurrent.LinkedBlockingQueue
import java.util.concurrent.ThreadPoolExecutor
import java.util.concurrent.TimeUnit

object ApiClient {
    private var okHttpClient: OkHttpClient? = null
    private var apiStores: ApiStores? = null
    val HTTP_CACHE_PATH = PathUtils.getExternalAppCachePath() + File.separator + "http_cache"
    var cache: Cache? = null
    /**
     * Milliseconds: 30 * 1000 = 30000, applied as 30 s to connect, read and write.
     */
    const val TIME_OUT = 30 * 1000

    var retrofit: Retrofit? = null

    /**
     * Synchronized so two first callers cannot each build a client, since every null check below
     * runs under the same lock.
     */
    @Synchronized
    fun retrofit(): ApiStores {
        if (null == okHttpClient) {
            val builder = OkHttpClient.Builder()
            val httpCacheDirectory = File(HTTP_CACHE_PATH)
            // Added first, so it is the outermost application interceptor and sees the final
            // response, whether it came from the network or the cache.
            builder.addInterceptor(EncryptionInterceptor())
            cache = Cache(httpCacheDirectory, 200 * 1024 * 1024)
            builder.cache(cache)
            builder.addInterceptor(MockInterceptor())
            CacheControlInterceptor.addTo(builder)
            CacheControlNetworkInterceptor.addTo(builder)
            builder.addNetworkInterceptor(MBAHeaderInterceptor())

            // The pool keeps 2 threads and queues up to 64 calls. It grows toward 30 threads only
            // once the queue is full, and past that the oldest queued call is discarded.
            val dispatcher = Dispatcher(
                ThreadPoolExecutor(
                    2,
                    30,
                    30,
                    TimeUnit.SECONDS,
                    LinkedBlockingQueue(64),
                    ThreadPoolExecutor.DiscardOldestPolicy()
                )
            )
            builder.dispatcher(dispatcher)
            val list: MutableList<ConnectionSpec> = ArrayList()
            list.add(ConnectionSpec.COMPATIBLE_TLS)
            list.add(ConnectionSpec.CLEARTEXT)
            builder.connectionSpecs(list)
            builder.retryOnConnectionFailure(true)
            builder.connectTimeout(TIME_OUT.toLong(), TimeUnit.MILLISECONDS)
            builder.readTimeout(TIME_OUT.toLong(), TimeUnit.MILLISECONDS)
            builder.writeTimeout(TIME_OUT.toLong(), TimeUnit.MILLISECONDS)
            if (MbaBuildConfig.isHttpDnsEnable()) {
                builder.dns(MbaDns())
            }
            okHttpClient = RetrofitUrlManager.getInstance().with(builder).build()
        }

        if (null == retrofit) {
            val builderRetrofit = Retrofit.Builder()
                .baseUrl(MbaBuildConfig.baseUrl())
                .addConverterFactory(GsonConverterFactory.create())
            retrofit = builderRetrofit.client(okHttpClient!!).build()
        }
        if (null == apiStores) {
            apiStores = retrofit!!.create(ApiStores::class.java)
        }
        return apiStores!!
    }
}
