/*
 * Failure handler that ignores the HttpError's details and calls the callback with null, so the
 * page receives no URL.
 */
package com.elrelio.logic.module.ai.constracts

import com.elrelio.logic.sys.http.HttpError

/**
 * 功能描述: 链接创建失败，通知页面
 */
internal class NotifyWechatUrlFailure(private val callback: ((String?) -> Unit)) : (HttpError) -> Unit {
    override fun invoke(error: HttpError) {
        callback(null)
    }
}
