/*
 * Stores the given response, possibly null, in the view model's cache under api.key.
 */
package com.elrelio.logic.module.course.homedata

import com.elrelio.service_lib.api.ComResp

class SyncSaveCacheBlock(
    private val model:CourseHomeViewModel,
    private val api:RequestApi,
    private val cacheData:ComResp?,
) {
     suspend operator fun invoke(){
         model.saveHttpCache(api.key, cacheData)
     }
}
