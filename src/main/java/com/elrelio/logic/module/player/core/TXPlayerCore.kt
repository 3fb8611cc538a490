/*
 * Wraps a Tencent VOD player behind the IVodPlayer interface and forwards its playback callbacks
 * to a single TXPlayerEvent listener. The player is built and configured once in init, and the
 * class registers itself as the player's listener, so every event returns through onPlayEvent and
 * onNetStatus. Callers attach a container view, set the event listener, then call playUrl or
 * playFileId. Each of these applies start time and rate before it starts playback. onPlayEvent
 * turns the keep-screen-on flag of the hosting activity on when playback begins and off on end or
 * error. relese stops playback and detaches the listener.
 */
package com.elrelio.logic.module.player.core

import android.content.Context
import android.graphics.Bitmap
import android.os.Bundle
import android.view.Gravity
import android.view.ViewGroup
import android.view.WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON
import android.widget.FrameLayout
import com.elneren.common.ext.scanForActivity
import com.elrelio.logic.module.player.interfac.IVodPlayer
import com.elrelio.logic.module.player.interfac.TXPlayerEvent
import com.elrelio.logic.module.player.mdoel.PlayerError
import com.elrelio.logic.sys.utils.printInfoLog
import com.tencent.rtmp.ITXVodPlayListener
import com.tencent.rtmp.TXBitrateItem
import com.tencent.rtmp.TXLiveConstants
import com.tencent.rtmp.TXPlayInfoParams
import com.tencent.rtmp.TXVodPlayConfig
import com.tencent.rtmp.TXVodPlayer
import com.tencent.rtmp.ui.TXCloudVideoView

class TXPlayerCore(
    val context: Context,
    val tag: String
) :
    IVodPlayer, ITXVodPlayListener {
        private lateinit var txVodPlayer: TXVodPlayer
        /**
         * Nullable so that relese can drop it. After that, every callback below is a no-op.
         */
        private var txPlayerEvent: TXPlayerEvent? = null
        /**
         * Created on the first attach and reused on later attaches, so the player keeps rendering
         * into the same view instance.
         */
        private var cloudVideoView: TXCloudVideoView? = null
        /**
         * Overwritten on every onNetStatus call, so it only ever holds the most recent status
         * bundle.
         */
        private var lastNetStatusBundle: Bundle? = null
        /**
         * Audio focus is not requested, hardware decoding is off and bitrate switches are
         * smoothed. Registering this as the listener must happen here, or no events would reach
         * onPlayEvent.
         */
        init {
                val player = TXVodPlayer(context)
                player.setRequestAudioFocus(false)
                // 1: adjust to the video's resolution
                player.setRenderMode(1)
                player.enableHardwareDecode(false)
                val config = TXVodPlayConfig()
                config.setSmoothSwitchBitrate(true)
                player.setConfig(config)
                player.setVodListener(this)
                txVodPlayer = player
        }
        /**
         * Fills the container and centres the view, then binds it to the player before adding it.
         */
        fun attachTXPlayerView(playerContainer: ViewGroup) {
                if (cloudVideoView == null) {
                        cloudVideoView = TXCloudVideoView(playerContainer.context)
                }
                val lp = FrameLayout.LayoutParams(-1, -1)
                lp.gravity = Gravity.CENTER
                cloudVideoView!!.layoutParams = lp
                txVodPlayer.setPlayerView(cloudVideoView!!)
                (cloudVideoView!!.parent as? ViewGroup)?.removeView(cloudVideoView)
                playerContainer.addView(cloudVideoView)
        }

        fun setTXPlayEvent(txPlayerEvent: TXPlayerEvent) {
                this.txPlayerEvent = txPlayerEvent
        }

        /**
         * Start time and rate are applied only when they are non-null, and always before
         * startVodPlay, so they take effect for this play.
         */
        fun playFileId(
            infoParams: TXPlayInfoParams,
            startTime: Float?,
            seep: Float?,
            bitrate: Int?
        ) {
                startTime?.let {
                        txVodPlayer.setStartTime(startTime)
                }
                seep?.let {
                        txVodPlayer.setRate(seep)
                }
                txVodPlayer.startVodPlay(infoParams)
        }

        fun playUrl(url: String, startTime: Float?, seep: Float?, bitrate: Int?) {
                startTime?.let {
                        txVodPlayer.setStartTime(startTime)
                }
                seep?.let {
                        txVodPlayer.setRate(seep)
                }
                // A null bitrate sends the fixed value -1000 straight to the player. Otherwise the
                // requested index is first snapped to a supported one by adjustBitrate.
                val bitrateIndex = if (bitrate == null) -1000 else inspectBitrateIndex(bitrate)
                txVodPlayer.setBitrateIndex(bitrateIndex)
                txVodPlayer.startVodPlay(url)
        }

        /**
         * Both applies the adjusted index to the player and returns it. playUrl then applies the
         * same value again.
         */
        private fun inspectBitrateIndex(playBitrate:Int):Int {
                val bitrate = adjustBitrate(playBitrate)
                setBitrateIndex(bitrate)
                return bitrate
        }

        override fun isPlaying():Boolean {
                return txVodPlayer.isPlaying
        }

        /**
         * Only pause notifies the listener. resume and stop do not.
         */
        override fun pause() {
                txVodPlayer.pause()
                txPlayerEvent?.playPause()
        }

        override fun resume() {
                txVodPlayer.resume()
        }

        override fun stop() {
                txVodPlayer.stopPlay(false)
        }

        /**
         * Stops playback before the view is destroyed. It also clears the listener, so events
         * raised during teardown are not delivered.
         */
        override fun relese() {
                txVodPlayer.stopPlay(false)
                cloudVideoView?.onDestroy()
                txPlayerEvent = null
                cloudVideoView?.removeVideoView()
        }

        override fun seekTo(time: Float) {
                txVodPlayer.seek(time)
        }

        override fun seekTo(time: Int) {
                txVodPlayer.seek(time)
        }

        override fun setMute(setMute: Boolean) {
                txVodPlayer.setMute(setMute)
        }

        override fun setAutoPlay(auto: Boolean) {
                txVodPlayer.setAutoPlay(auto)
        }

        override fun setRate(rate: Float) {
                txVodPlayer.setRate(rate)
        }

        override fun setBitrateIndex(index: Int) {
                txVodPlayer.setBitrateIndex(index)
        }

        /**
         *
         *  校验码率
         *
         * **/
        fun adjustBitrate(index: Int): Int {
                // Sorts the player's supported list by index ascending, then returns the requested
                // index if it exists, otherwise clamps it to the first or last entry. Example with
                // indices [0, 2, 4]: 2 returns 2, 9 returns 4, and 3 returns 0, because 3 is not
                // greater than the last index.
                val supportedBitrates: ArrayList<TXBitrateItem>? =
                    txVodPlayer.supportedBitrates
                if (supportedBitrates != null && supportedBitrates.size > 1) {
                        supportedBitrates.sortWith(Comparator { a, b ->
                                a.index.compareTo(
                                    b.index
                                )
                        })
                }
                // With no list or an empty one, the request is returned unchanged, so the player
                // receives it as is.
                if (supportedBitrates == null || supportedBitrates.isEmpty()) {
                        return index
                }
                var chosenBitrate = supportedBitrates.firstOrNull { index == it.index }
                if (chosenBitrate == null) {
                        // Any missing index at or below the highest supported index falls to the
                        // lowest entry, not to the nearest one.
                        if (index <= supportedBitrates.last().index) {
                                chosenBitrate = supportedBitrates.first()
                        } else {
                                chosenBitrate = supportedBitrates.last()
                        }
                }
                return chosenBitrate.index
        }

        override fun getBitrateIndex(): Int {
                return txVodPlayer.bitrateIndex
        }

        override fun getCurrentProgress(): Float {
                return txVodPlayer.currentPlaybackTime
        }

        override fun getDuration(): Float {
                return txVodPlayer.duration
        }

        override fun snapshot(callBack: (Bitmap) -> Unit) {
                txVodPlayer.snapshot { p0 ->
                        callBack(p0)
                }
        }

        fun supportedBitrate() : ArrayList<TXBitrateItem>{
                return txVodPlayer.supportedBitrates
        }
        /**
         * Callback from the player for every playback event. It logs each event except progress,
         * which fires too often to log.
         */
        override fun onPlayEvent(player: TXVodPlayer?, event: Int, param: Bundle?) {
                if(event != TXLiveConstants.PLAY_EVT_PLAY_PROGRESS){
                        //除去progress外都记录日志
                        printInfoLog("TXPlayerCore:$tag|onPlayEvent:$event|Bundle:$param")
                }
                when (event) {
                        TXLiveConstants.PLAY_EVT_PLAY_BEGIN -> {
                                txPlayerEvent?.playBegin()
                                // Keeps the screen on only while playback runs. The end and error
                                // branches clear the flag again.
                                scanForActivity(context)?.window?.addFlags(FLAG_KEEP_SCREEN_ON)
                        }
                        TXLiveConstants.PLAY_EVT_PLAY_END -> {
                                txPlayerEvent?.playEnd()
                                scanForActivity(context)?.window?.clearFlags(FLAG_KEEP_SCREEN_ON)
                        }
                        TXLiveConstants.PLAY_EVT_PLAY_PROGRESS -> {
                                // A progress event without a bundle is dropped, and no progress is
                                // reported.
                                param?:return
                                val playTime = param.getInt(TXLiveConstants.EVT_PLAY_DURATION)
                                val progress = param.getInt(TXLiveConstants.EVT_PLAY_PROGRESS)
                                val cache = param.getInt(TXLiveConstants.EVT_PLAYABLE_DURATION_MS)
                                // The values are read as duration, progress, playable duration,
                                // but passed in the order progress, cache, duration.
                                txPlayerEvent?.progress(progress,cache,playTime)
                        }
                        TXLiveConstants.PLAY_EVT_VOD_PLAY_PREPARED -> {
                                txPlayerEvent?.prepared()
                        }
                        TXLiveConstants.PLAY_EVT_PLAY_LOADING -> {
                                txPlayerEvent?.loading()
                        }
                        2014 -> {
                                txPlayerEvent?.loadingEnd()
                        }
                        -2306,
                          -2305,
                          -2303 -> {
                                // These three codes share one handling: the listener gets a play
                                // failure and the screen is allowed to sleep.
                                txPlayerEvent?.error(PlayerError.ERROR_PLAY_FAIL)
                                scanForActivity(context)?.window?.clearFlags(FLAG_KEEP_SCREEN_ON)
                        }
                        -2301 -> {
                                // Reported as a network error rather than a play failure. It
                                // clears the screen flag the same way.
                                txPlayerEvent?.error(PlayerError.ERROR_NET_WORK)
                                scanForActivity(context)?.window?.clearFlags(FLAG_KEEP_SCREEN_ON)
                        }
                        2010 -> {
                                txPlayerEvent?.loadInfo()
                        }
                }
        }

        /**
         * Network status is only stored here and is never forwarded to the listener.
         */
        override fun onNetStatus(player: TXVodPlayer?, param: Bundle?) {
                lastNetStatusBundle = param
        }

}
