/*
 * Callback contract with one no-argument method for a back action.
 */
package com.elrelio.common.ui.titlebar

fun interface TitleBackListener {
    fun onBack()
}
