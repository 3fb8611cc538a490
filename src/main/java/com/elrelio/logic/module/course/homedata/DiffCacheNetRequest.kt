/*
 * Fetches api.getNet() for FetchHomeDataBlock, which compares the result with the cache.
 */
package com.elrelio.logic.module.course.homedata

class DiffCacheNetRequest(
    private val  api:RequestApi
) {
    suspend operator fun invoke()= api.getNet()
}
