/*
 * Caller-facing share callbacks; start and success carry the platform's display name.
 */
package com.elrelio.logic.sys.share

interface OnShareListener {
    fun onStart(channel: String)
    fun onSuccess(channel: String)
    fun onFail()
    fun onCancel()
    fun onFinish()
}
