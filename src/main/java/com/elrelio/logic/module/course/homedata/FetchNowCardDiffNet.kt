package com.elrelio.logic.module.course.homedata

/**
 * 请求当前卡片是否改变
 */
suspend fun <T> RequestApi<T>.fetchNowCardDiffNet() = getNet()
