/*
 * Told when a player guide dialog is shown and when it is hidden.
 */
package com.elrelio.logic.module.player.dialog

interface PlayerGuideCallBack {
    fun onGuideShow()
    fun onGuideHide()
}
