package com.elrelio.logic.module.course.homedata

/**
 * 从服务端请求当前卡片数据
 */
suspend fun <T> RequestApi<T>.fetchNowCardNet() = getNet()
