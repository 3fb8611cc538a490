/*
 * Reports the outcome of an IM login through a success or failure method.
 */
package com.elrelio.logic.sys.im

interface ImLoginCallback {
    fun onLoginSuccess()
    fun onLoginFailure()
}
