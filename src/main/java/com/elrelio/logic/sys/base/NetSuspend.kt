/*
 * Wraps an ApiCache's network call as a suspend function returning its ComResp.
 */
package com.elrelio.logic.sys.base

import com.elrelio.logic.sys.http.ApiCache
import com.elrelio.service_lib.api.ComResp

/**
 * 请求接口
 */
internal class NetSuspend(private val apiCache: ApiCache) : suspend () -> ComResp {
    override suspend fun invoke(): ComResp = apiCache.net()
}
