/*
 * Carries a request failure's code, message and cause as an exception that can show its own
 * message as a short toast.
 */
package com.elrelio.logic.sys.http

import com.elneren.common.util.toastShort

/**
 * 接口请求异常
 */
data class HttpError(
    val code: Int = 0,
    override val message: String? = null,
    val throwable: Throwable? = null
) : Exception(message, throwable) {

    /**
     * Both toast methods do nothing when message is null.
     */
    fun toast() {
        if (code != ApiCode.LOGOUT) {//401 不弹提示
            message?.toastShort()
        }
    }

    fun toastNoNet() {
        if (code != ApiCode.NO_NETWORK) {//-1 不弹提示
            message?.toastShort()
        }
    }
}
