/*
 * Generic response envelope holding a status code, a message and typed data.
 */
package com.elrelio.service_lib.api

data class ComResp<out T>(
        val code: Int,
        val message: String,
        val data: T,
        val mbaencrypt: Boolean, //是否需要解密data数据
        var error: Error? //错误信息
)
