/*
 * Receives the result of preparing playback: plain URLs or player info params for the main video
 * and an optional camera stream, ad params, or an authorization failure.
 */
package com.elrelio.logic.module.player.mdoel

import com.tencent.rtmp.TXPlayInfoParams

interface PlayPreCallBack {

    fun playUrlCallBack(videoUrl: String, cameraUrl: String?, startProgress: Float?)

    fun playInfoCallBack(videoInfo: TXPlayInfoParams, camera: TXPlayInfoParams?, startProgress: Float?)

    fun playADCallBack(videoInfo: TXPlayInfoParams)

    fun authorFailed()
}
