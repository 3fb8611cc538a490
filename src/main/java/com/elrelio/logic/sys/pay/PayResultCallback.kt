/*
 * Receives a payment outcome; onPayErr gets the result text, which may be empty.
 */
package com.elrelio.logic.sys.pay

interface PayResultCallback {
    fun onPaySuccess()

    fun onPayErr(err: String)
}
