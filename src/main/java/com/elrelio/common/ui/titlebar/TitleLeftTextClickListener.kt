/*
 * Callback contract with one no-argument method for left-text taps.
 */
package com.elrelio.common.ui.titlebar

fun interface TitleLeftTextClickListener {
    fun onLeftTextClick()
}
