/*
 * Callbacks reporting start, cancel, error, and completion with accessToken, openId and unionid.
 */
package com.elrelio.logic.sys.utils

interface AuthCallBack {
    fun onStart()
    fun onCancel()
    fun onError()

    fun onComplete(accessToken: String, openId: String, unionid: String)
}
