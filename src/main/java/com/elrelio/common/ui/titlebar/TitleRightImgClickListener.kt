/*
 * Callback contract with one no-argument method for right-image taps.
 */
package com.elrelio.common.ui.titlebar

fun interface TitleRightImgClickListener {
    fun onRightImgClick()
}
