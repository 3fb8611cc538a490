/*
 * Callback contract with one no-argument method for right-title taps.
 */
package com.elrelio.common.ui.titlebar

fun interface TitleRightClickListener {
    fun onRightTitleClick()
}
