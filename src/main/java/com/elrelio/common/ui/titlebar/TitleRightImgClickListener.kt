/*
 * Callback contract with one no-argument method for right-image taps.
 */
package com.elrelio.common.ui.titlebar

interface TitleRightImgClickListener {
    fun onRightImgClick()
}
