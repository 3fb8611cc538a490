/*
 * Callbacks one share request receives: start, result, error with its cause, cancel.
 */
package com.elrelio.logic.sys.share

interface MBAShareListener {

    fun onStart()

    fun onResult()

    fun onError(throwable: Throwable)

    fun onCancel()

}
