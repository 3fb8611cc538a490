/*
 * Passes the main auth params, the optional sub auth params and startProgress to
 * preCallBack.playInfoCallBack.
 */
package com.elrelio.logic.module.player.mdoel

import com.tencent.rtmp.TXPlayInfoParams

internal suspend fun MBAPlayerDataHandler.authorBeforePlayInfo(mainAuth: TXPlayInfoParams, subAuth: TXPlayInfoParams?) {
    preCallBack.playInfoCallBack(mainAuth, subAuth, startProgress)
}
