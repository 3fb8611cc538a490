/*
 * Describes one home-data request backed by an ApiCache. The key, the type and the network fetch
 * all delegate to getCache(); diff decides whether network data differs from the cached copy, and
 * state wraps the payload as a HomeUIState.
 */
package com.elrelio.logic.module.course.homedata

import com.elrelio.logic.sys.http.ApiCache
import com.elrelio.service_lib.api.ComResp
import java.lang.reflect.Type

interface RequestApi<T> {
    fun getCache(): ApiCache<ComResp<T>>

    val key: String get() = getCache().key()
    val type: Type get() = getCache().type()

    suspend fun getNet(): ComResp<T> = getCache().net()

    fun diff(cache: ComResp<T>?, net: ComResp<T>?): Boolean

    /**
     * Falls back to ComResp equality, and a null on either side always counts as changed.
     */
    fun RequestApi<T>.diffAny(cache: ComResp<T>?, net: ComResp<T>?) =
        if (isNullData(cache, net))
            true
        else
            cache != net

    // Element-wise comparison of list payloads; any missing or non-list data counts as changed.
    fun RequestApi<T>.diffList(cache: ComResp<T>?, net: ComResp<T>?): Boolean {
        if (isNullData(cache, net)) {
            return true
        }
        // Example: a cached [a, b] against a network [a, c] first differs at index 1, so the
        // result is true.
        val cacheList = (cache?.data as? List<*>) ?: return true
        val netList = (net?.data as? List<*>) ?: return true
        if (cacheList.size != netList.size) {
            return true
        }
        cacheList.forEachIndexed { index, c ->
            if (netList[index] != c) return true
        }
        return false
    }

    private fun isNullData(cache: ComResp<T>?, net: ComResp<T>?) = cache == null || net == null

    fun state(data: T?): HomeUIState
}
