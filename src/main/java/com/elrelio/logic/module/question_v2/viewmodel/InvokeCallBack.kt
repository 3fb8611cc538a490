/*
 * Runs the given callback immediately and synchronously on the caller's thread.
 */
package com.elrelio.logic.module.question_v2.viewmodel

internal fun invokeCallBack(callBack: () -> Unit) {
    callBack()
}
