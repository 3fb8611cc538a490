/*
 * Finishes the ad step: runs onContinue when isEnd, else plays the main VOD.
 */
package com.elrelio.logic.module.player.mdoel

internal suspend fun MBAPlayerDataHandler.authorADBeforePlayContinue(isEnd: Boolean, onContinue: (() -> Unit)?) {
    if (isEnd) onContinue?.invoke() else playMainVod()
}
