/*
 * Declares the operations a video-on-demand player exposes: state and timing queries, transport
 * control, rate, seeking by Float or Int seconds, bitrate index, autoplay, mute and an
 * asynchronous bitmap snapshot.
 */
package com.elrelio.logic.module.player.interfac

import android.graphics.Bitmap

/**
 * 播放器基类
 */
interface IVodPlayer {

    fun isPlaying():Boolean

    fun getCurrentProgress():Float

    fun getDuration():Float

    fun resume()

    //播放暂停
    fun pause()

    fun stop()

    fun relese()

    fun setRate(rate: Float)

    fun seekTo(second: Float)

    fun seekTo(second: Int)

    fun setBitrateIndex(index: Int)

    fun getBitrateIndex(): Int

    fun setAutoPlay(auto: Boolean)

    fun setMute(flag: Boolean)

    fun snapshot(callBack: (bitmap: Bitmap) -> Unit)
}
