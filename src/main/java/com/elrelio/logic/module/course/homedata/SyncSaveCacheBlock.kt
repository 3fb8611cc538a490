/*
 * Stores the given response in the view model's cache under api.key.
 */
package com.elrelio.logic.module.course.homedata

import com.elrelio.service_lib.api.ComResp

class SyncSaveCacheBlock<T>(
    private val model:CourseHomeViewModel,
    private val api:RequestApi<T>,
    private val cacheData:ComResp<T>,
) {
     suspend operator fun invoke(){
         model.saveHttpCache(api.key, cacheData)
     }
}
