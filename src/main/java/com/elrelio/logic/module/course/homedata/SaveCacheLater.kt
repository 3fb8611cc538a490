package com.elrelio.logic.module.course.homedata

import com.elrelio.service_lib.api.ComResp

import kotlinx.coroutines.CoroutineScope

/**
 * 后台保存缓存的协程片段。
 */
fun <T> saveCacheLater(viewModel: CourseHomeViewModel, api: RequestApi<T>, cacheData: ComResp<*>?): suspend CoroutineScope.() -> Unit = {
    viewModel.saveHttpCache(api.key, cacheData)
}
