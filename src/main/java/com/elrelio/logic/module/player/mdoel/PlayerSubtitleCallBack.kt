/*
 * Callback that receives subtitle text from the player as a plain string.
 */
package com.elrelio.logic.module.player.mdoel

interface PlayerSubtitleCallBack {
    fun onSubtitleUpdate(content: String)
}
