/*
 * Hands the ad step's main auth params to preCallBack.playADCallBack.
 */
package com.elrelio.logic.module.player.mdoel

import com.tencent.rtmp.TXPlayInfoParams

internal suspend fun MBAPlayerDataHandler.authorADBeforePlayAdCallBack(mainAuth: TXPlayInfoParams) {
    preCallBack.playADCallBack(mainAuth)
}
