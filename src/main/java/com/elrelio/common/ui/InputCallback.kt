/*
 * Listener contract reporting typed content and whether input has finished.
 */
package com.elrelio.common.ui

interface InputCallback {
    fun onInput(content: String)

    fun onInputComplete(complete: Boolean)
}
