/*
 * Success handler that passes the response's URL, possibly null, on to the page callback.
 */
package com.elrelio.logic.module.ai.constracts

import com.elrelio.service_lib.api.ComResp

/**
 * 功能描述: 链接创建成功，通知页面
 */
internal class ForwardWechatUrl(private val callback: ((String?) -> Unit)) : (ComResp<String?>) -> Unit {
    override fun invoke(url: ComResp<String?>) {
        callback(url.data)
    }
}
