package com.elrelio.logic.module.course.homedata

import com.elrelio.service_lib.api.ComResp

/**
 * 创建网络请求函数（供 ViewModel#request 使用）。
 */
fun <T> netRequest(api: RequestApi<T>): suspend () -> ComResp<T> = { api.getNet() }
