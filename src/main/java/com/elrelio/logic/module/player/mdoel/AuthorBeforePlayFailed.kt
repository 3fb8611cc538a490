/*
 * Reports a failed authorization before play through preCallBack.authorFailed.
 */
package com.elrelio.logic.module.player.mdoel

internal suspend fun MBAPlayerDataHandler.authorBeforePlayFailed() {
    preCallBack.authorFailed()
}
