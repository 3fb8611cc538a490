/*
 * Stores the whole server response under api.key, where later non-refresh loads read it back.
 */
package com.elrelio.logic.module.course.homedata

import com.elrelio.service_lib.api.ComResp

/**
 * 保存当前卡片数据到缓存
 */
fun CourseHomeViewModel.fetchNowCardSaveCache(api: RequestApi<*>, data: ComResp<out Any>) {
    saveHttpCache(api.key, data)
}
