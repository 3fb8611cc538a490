/*
 * Callbacks a player uses to report preparation, progress, start, end, errors, and changes in
 * bitrate, rate and seek position.
 */
package com.elrelio.logic.module.player.interfac

import com.elrelio.logic.module.player.mdoel.PlayerError

interface IVodPlayerEvent {

    fun onPrepared()

    fun onPlayProgress(progress: Int, playableProgress: Int, duration: Int)

    fun onBegin()

    fun onEnd()

    fun onError(error: PlayerError)

    fun onBitrateChanged(bitrate: Int)

    //播放倍速变化
    fun onRateChanged(rate: Float)

    fun onSeek(progress: Int)
}
