/*
 * Main-only failure path, which also calls preCallBack.authorFailed.
 */
package com.elrelio.logic.module.player.mdoel

internal suspend fun MBAPlayerDataHandler.authorBeforePlayFailedMainOnly() {
    preCallBack.authorFailed()
}
