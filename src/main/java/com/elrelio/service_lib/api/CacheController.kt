/*
 * Holds header strings in "name:value" form that set cache age and stale limits in seconds.
 */
package com.elrelio.service_lib.api

/**
 * desc    : This utility class CacheController
 */
object CacheController {
    const val CACHE_AGE_SECOND = "Mba-Http-Cache-Age-Second"
    const val CACHE_STALE_SECOND = "Mba-Http-Cache-Stale-Second"
    /**
     * The default stale window is 3600 seconds, which is one hour.
     */
    const val cacheStaleDefault = "$CACHE_STALE_SECOND:3600"//默认
    const val cacheStalePermanent = "$CACHE_STALE_SECOND:2147483647"//int类型的最大值
    const val cacheStaleSysConfig = "$CACHE_STALE_SECOND:8640086400"//sysConfig缓存过期时间
}
