/*
 * Plays two Tencent live streams side by side, a main stream and a sub stream, and turns the
 * events from each player into five optional callbacks. The Boolean passed to a callback tells
 * which stream raised the event. Both players get their observer and fit-mode rendering in init,
 * so a caller only needs to set a render view and then start play with a URL for each stream. Mute
 * and unmute act on one player, while stop, pause and resume act on both. A snapshot is taken only
 * from the sub player and is delivered later through onSnapshot.
 */
package com.elrelio.logic.module.fastlive.manager

import android.graphics.Bitmap
import android.os.Bundle
import com.blankj.utilcode.util.Utils
import com.elneren.common.util.logD
import com.tencent.live2.V2TXLiveDef
import com.tencent.live2.V2TXLivePlayer
import com.tencent.live2.V2TXLivePlayerObserver
import com.tencent.live2.impl.V2TXLivePlayerImpl
import com.tencent.rtmp.ui.TXCloudVideoView

class FastLiveManager {
    /**
     * Both players are built from the application context, so this manager holds no Activity.
     */
    private val mainPlayer: V2TXLivePlayer = V2TXLivePlayerImpl(Utils.getApp())
    private val subPlayer: V2TXLivePlayer = V2TXLivePlayerImpl(Utils.getApp())

    /**
     * Each Boolean callback receives true when the main player raised the event and false when the
     * sub player did; a null callback is skipped.
     */
    var onPullStreamError: ((Boolean) -> Unit)? = null
    var onPullStreamSuccess: ((Boolean) -> Unit)? = null
    var onStreamDisconnect: ((Boolean) -> Unit)? = null
    var onLiveLoading: ((Boolean) -> Unit)? = null
    /**
     * Receives the sub player's snapshot bitmap, which may be null.
     */
    var onSnapshot: ((Bitmap?) -> Unit)? = null

    init {
        // Each player is bound to its own observer instance and stream flag, which is how every
        // event below knows its source.
        mainPlayer.setObserver(MyV2TXLivePlayerObserver(true))
        mainPlayer.setRenderFillMode(V2TXLiveDef.V2TXLiveFillMode.V2TXLiveFillModeFit)

        subPlayer.setObserver(MyV2TXLivePlayerObserver(false))
        subPlayer.setRenderFillMode(V2TXLiveDef.V2TXLiveFillMode.V2TXLiveFillModeFit)
    }

    fun setMainRenderView(view: TXCloudVideoView) {
        mainPlayer.setRenderView(view)
    }

    fun setSubRenderView(view: TXCloudVideoView) {
        subPlayer.setRenderView(view)
    }

    fun startMainLivePlay(url: String) {
        mainPlayer.startLivePlay(url)
    }

    fun startSubLivePlay(url: String) {
        subPlayer.startLivePlay(url)
    }

    fun muteStreamByMain() {
        // Volume 0 only silences playout; the stream keeps playing, and the unmute methods set the
        // volume back to 100.
        mainPlayer.setPlayoutVolume(0)
    }

    fun muteStreamBySub() {
        subPlayer.setPlayoutVolume(0)
    }

    fun unMuteStreamBySub() {
        subPlayer.setPlayoutVolume(100)
    }

    fun unMuteStreamByMain() {
        mainPlayer.setPlayoutVolume(100)
    }

    fun stopLive() {
        // Stops both players at once; no method stops only one.
        mainPlayer.stopPlay()
        subPlayer.stopPlay()
    }

    fun resumeLive() {
        // Resumes audio before video on each player, while pauseLive pauses video before audio.
        mainPlayer.resumeAudio()
        mainPlayer.resumeVideo()

        subPlayer.resumeAudio()
        subPlayer.resumeVideo()
    }

    fun pauseLive() {
        mainPlayer.pauseVideo()
        mainPlayer.pauseAudio()

        subPlayer.pauseVideo()
        subPlayer.pauseAudio()
    }

    fun snapshot() {
        // The result is not returned here; it arrives asynchronously through onSnapshotComplete
        // and then onSnapshot.
        subPlayer.snapshot()
    }

    /**
     * One observer class serves both players, and isMainStream routes each event to the right
     * callback argument.
     */
    inner class MyV2TXLivePlayerObserver(private val isMainStream: Boolean) : V2TXLivePlayerObserver() {
        override fun onError(player: V2TXLivePlayer?, code: Int, msg: String?, extraInfo: Bundle?) {
            logD("onError $isMainStream $code $msg")
            // Code 0 is ignored, code -8 takes the disconnect path, and any other code reports a
            // pull error for that stream.
            when (code) {
                0 -> Unit
                -8 -> {
                    // For the sub stream the loading state is cleared before the disconnect is
                    // reported. For example, a -8 on the sub player calls onLiveLoading(false) and
                    // then onStreamDisconnect(false).
                    if (!isMainStream) onLiveLoading?.invoke(false)
                    onStreamDisconnect?.invoke(isMainStream)
                }

                else -> {
                    onPullStreamError?.invoke(isMainStream)
                }
            }
        }

        override fun onWarning(player: V2TXLivePlayer?, code: Int, msg: String?, extraInfo: Bundle?) {
            logD("onWarning $isMainStream $code $msg")
        }

        override fun onVideoResolutionChanged(player: V2TXLivePlayer?, width: Int, height: Int) {
            logD("onVideoResolutionChanged $isMainStream $width $height")
        }

        override fun onConnected(player: V2TXLivePlayer?, extraInfo: Bundle?) {
            logD("onConnected $isMainStream ")
            // A connection on either player is reported as a successful pull.
            onPullStreamSuccess?.invoke(isMainStream)
        }

        override fun onVideoPlaying(player: V2TXLivePlayer?, firstPlay: Boolean, extraInfo: Bundle?) {
            logD("onVideoPlaying $isMainStream $firstPlay")

            // Only sub-stream events drive onLiveLoading; main-stream events never touch it.
            if (!isMainStream) {
                onLiveLoading?.invoke(false)
            }
        }

        override fun onAudioLoading(player: V2TXLivePlayer?, extraInfo: Bundle?) {
            logD("onAudioLoading $isMainStream")
        }

        override fun onVideoLoading(player: V2TXLivePlayer?, extraInfo: Bundle?) {
            logD("onVideoLoading $isMainStream")
            if (!isMainStream) {
                onLiveLoading?.invoke(true)
            }
        }

        override fun onAudioPlaying(player: V2TXLivePlayer?, firstPlay: Boolean, extraInfo: Bundle?) {
            logD("onAudioPlaying $isMainStream $firstPlay")
        }

        override fun onPlayoutAudioFrame(player: V2TXLivePlayer?, audioFrame: V2TXLiveDef.V2TXLiveAudioFrame?) {
            logD("onPlayoutAudioFrame $isMainStream $audioFrame")
        }

        override fun onSnapshotComplete(player: V2TXLivePlayer?, image: Bitmap?) {
            logD("onSnapshotComplete $isMainStream $image")
            onSnapshot?.invoke(image)
        }

        override fun onReceiveSeiMessage(player: V2TXLivePlayer?, payloadType: Int, data: ByteArray?) {
            // The SEI payload is decoded as UTF-8 only so that it can be logged.
            logD("onReceiveSeiMessage $isMainStream $payloadType ${data?.decodeToString()}")
        }

        override fun onPlayoutVolumeUpdate(player: V2TXLivePlayer?, volume: Int) {
            logD("onPlayoutVolumeUpdate $isMainStream $volume")
        }

        override fun onRenderVideoFrame(player: V2TXLivePlayer?, videoFrame: V2TXLiveDef.V2TXLiveVideoFrame?) {
            logD("onRenderVideoFrame $isMainStream")
        }

        /**
         * Statistics updates are received but ignored.
         */
        override fun onStatisticsUpdate(player: V2TXLivePlayer?, statistics: V2TXLiveDef.V2TXLivePlayerStatistics?) {
        }
    }
}
