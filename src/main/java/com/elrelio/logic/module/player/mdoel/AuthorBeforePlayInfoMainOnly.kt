/*
 * Main-only form of authorBeforePlayInfo: it passes null for the sub auth params and still
 * forwards startProgress.
 */
package com.elrelio.logic.module.player.mdoel

import com.tencent.rtmp.TXPlayInfoParams

@JvmName("authorBeforePlayInfo-MainOnly")
internal suspend fun MBAPlayerDataHandler.authorBeforePlayInfo(mainAuth: TXPlayInfoParams) {
    preCallBack.playInfoCallBack(mainAuth, null, startProgress)
}
