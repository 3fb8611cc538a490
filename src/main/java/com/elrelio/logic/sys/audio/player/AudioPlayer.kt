/*
 * Wraps one reused MediaPlayer and drives it through reset, setDataSource and prepareAsync, then
 * start, pause, stop and release. Each step that succeeds moves the shared AudioPlayback state and
 * then notifies componentListener. MediaPlayer callbacks for prepared, completion and error feed
 * the same path. Seek and buffering callbacks skip the state change and only notify. changeStateTo
 * runs AudioTimer only while the new state reports playing, and each timer tick forwards progress
 * and loading guesses to the listener. Every MediaPlayer call is wrapped in a catch that only
 * logs, so a failed step leaves the state unchanged.
 */
package com.elrelio.logic.sys.audio.player

import android.media.MediaPlayer
import android.os.Build
import com.elneren.common.util.logD
import com.elrelio.logic.sys.audio.AudioPlayback
import com.elrelio.logic.sys.audio.AudioState
import com.elrelio.logic.sys.utils.printErrorLog

class AudioPlayer : MediaPlayer.OnPreparedListener,
    MediaPlayer.OnSeekCompleteListener,
    MediaPlayer.OnBufferingUpdateListener,
    MediaPlayer.OnCompletionListener,
    MediaPlayer.OnErrorListener,
    MediaPlayer.OnInfoListener,
    AudioTimer.OnAudioProgressListener {

    /**
     * Polls onProgress and onLoading on this instance; only changeStateTo starts and stops it.
     */
    private val audioTimer = AudioTimer(this)
    /**
     * Listeners are registered once, and the same instance serves every url through reset. Once
     * release has run, later calls fail inside their try blocks and are only logged.
     */
    private val mediaPlayer: MediaPlayer = MediaPlayer()
        .apply {
            setOnPreparedListener(this@AudioPlayer)
            setOnSeekCompleteListener(this@AudioPlayer)
            setOnBufferingUpdateListener(this@AudioPlayer)
            setOnCompletionListener(this@AudioPlayer)
            setOnErrorListener(this@AudioPlayer)
            setOnInfoListener(this@AudioPlayer)
        }

    /**
     * The pending seek is applied in onPrepared. Zero means none, and a ms value takes priority
     * over the percent value.
     */
    private var seekToMsOnPrepare: Long = 0
    private var seekToPercentOnPrepare: Float = 0f
    /**
     * Set by every pause and read by start(onlyIfNeedResume = true).
     */
    private var needResume: Boolean = false
    /**
     * Kept here so it can be applied again on each start.
     */
    private var speed: Float = 1f

    var componentListener: ComponentListener? = null

    fun isPlaying(): Boolean {
        return try {
            // A MediaPlayer in a bad state (for example released) throws here; that case is
            // reported as not playing.
            mediaPlayer.isPlaying
        } catch (e: Exception) {
            printErrorLog(e)
            false
        }
    }

    /**
     * Clears any pending seek. The order reset, setDataSource, prepareAsync follows the
     * MediaPlayer state machine. If setDataSource fails, prepareAsync still runs, fails and logs,
     * leaving the state at IDLE.
     */
    fun play(url: String) {
        seekToMsOnPrepare = 0
        seekToPercentOnPrepare = 0f
        reset()
        setDataSource(url)
        prepareAsync()
    }

    /**
     * For example, seekToMs 30000 makes onPrepared seek to 30000 ms before start is called.
     */
    fun play(url: String, seekToMs: Long) {
        seekToMsOnPrepare = seekToMs
        seekToPercentOnPrepare = 0f
        reset()
        setDataSource(url)
        prepareAsync()
    }

    /**
     * For example, 0.25 of a 200000 ms track seeks to 50000 ms once prepared.
     */
    fun play(url: String, seekToPercent: Float) {
        seekToMsOnPrepare = 0
        seekToPercentOnPrepare = seekToPercent
        reset()
        setDataSource(url)
        prepareAsync()
    }

    /**
     * IDLE is set and reported only if MediaPlayer.reset did not throw.
     */
    fun reset() {
        try {
            mediaPlayer.reset()
            onIdle()
        } catch (e: Exception) {
            printErrorLog(e, "AudioPlayer reset")
        }
    }

    private fun setDataSource(url: String) {
        try {
            mediaPlayer.setDataSource(url)
            onInitialized()
        } catch (e: Exception) {
            printErrorLog(e, "AudioPlayer setDataSource")
        }
    }

    private fun prepareAsync() {
        try {
            mediaPlayer.prepareAsync()
            onPreparing()
        } catch (e: Exception) {
            printErrorLog(e, "AudioPlayer prepareAsync")
        }
    }

    fun seekTo(ms: Long) {
        try {
            // MediaPlayer.seekTo takes an Int, so the Long is narrowed.
            mediaPlayer.seekTo(ms.toInt())
        } catch (e: Exception) {
            printErrorLog(e, "AudioPlayer seekTo")
        }
    }

    /**
     * duration() is 0 unless the shared state reports canPlay, so earlier calls seek to 0. For
     * example, 0.5 × 180000 gives 90000.
     */
    fun seekTo(percent: Float) {
        seekTo((duration() * percent).toLong())
    }

    /**
     * With onlyIfNeedResume = true, playback resumes only if the last pause asked for it.
     */
    fun start(onlyIfNeedResume: Boolean = false) {
        if (onlyIfNeedResume && !needResume) return
        try {
            mediaPlayer.start()
            // playbackParams exists only from API 23, so the stored speed is applied again after
            // each start.
            if (Build.VERSION.SDK_INT >= 23) updateSpeed()
            onStart()
        } catch (e: Exception) {
            printErrorLog(e, "AudioPlayer start")
        }
    }

    fun pause(needResume: Boolean = false) {
        // Recorded before the pause attempt, so it holds even if the pause throws.
        this.needResume = needResume
        try {
            mediaPlayer.pause()
            onPause()
        } catch (e: Exception) {
            printErrorLog(e, "AudioPlayer pause")
        }
    }

    fun stop() {
        try {
            mediaPlayer.stop()
            onStop()
        } catch (e: Exception) {
            printErrorLog(e, "AudioPlayer stop")
        }
    }

    fun release() {
        try {
            mediaPlayer.release()
            onRelease()
        } catch (e: Exception) {
            printErrorLog(e, "AudioPlayer release")
        }
    }

    /**
     * For example, position 45000 of 180000 gives 0.25. A duration of 0 or less gives 0 and avoids
     * dividing by zero.
     */
    fun percent(): Float {
        val totalDurationMs = duration()
        if (totalDurationMs <= 0) return 0f
        return position() / totalDurationMs.toFloat()
    }

    fun duration(): Long {
        // The MediaPlayer is queried only when the shared state reports canPlay; any exception
        // also yields 0.
        return if (AudioPlayback.get().state.canPlay()) {
            try {
                mediaPlayer.duration.toLong()
            } catch (e: Exception) {
                0
            }
        } else {
            0
        }
    }

    fun position(): Long {
        return if (AudioPlayback.get().state.canPlay()) {
            try {
                mediaPlayer.currentPosition.toLong()
            } catch (e: Exception) {
                0
            }
        } else {
            0
        }
    }

    /**
     * Clamped to 0..1 and applied to both channels. For example, 1.5 becomes 1 and -0.2 becomes 0.
     */
    fun volume(v: Float) {
        var volume = v
        if (volume < 0) volume = 0f
        else if (volume > 1) volume = 1f

        try {
            mediaPlayer.setVolume(volume, volume)
        } catch (e: Exception) {
            printErrorLog(e, "AudioPlayer volume")
        }
    }

    /**
     * Negative values are ignored and 0 is stored. While paused or stopped, the new value only
     * takes effect on the next start.
     */
    fun speed(speed: Float) {
        if (speed < 0) return
        this.speed = speed
        if (isPlaying()) updateSpeed()
    }

    /**
     * Copies the current params with the new speed. It returns false, and the speed stays stored,
     * if the player rejects it.
     */
    private fun updateSpeed(): Boolean {
        logD("speed=$speed")
        return try {
            mediaPlayer.playbackParams = mediaPlayer.playbackParams.setSpeed(speed)
            true
        } catch (e: Exception) {
            false
        }
    }

    fun speed(): Float {
        return speed
    }

    /**
     * Every state change passes through here, so the timer runs exactly while the new state
     * reports playing.
     */
    private fun changeStateTo(state: AudioState) {
        AudioPlayback.get().state = state
        if (state.isPlaying()) audioTimer.start() else audioTimer.stop()
    }

    private fun onIdle() {
        logD("onIdle")
        changeStateTo(AudioState.IDLE)
        componentListener?.onIdle()
    }

    private fun onInitialized() {
        logD("onInitialized")
        changeStateTo(AudioState.INITIALIZED)
        componentListener?.onInitialized()
    }

    private fun onPreparing() {
        logD("onPreparing")
        changeStateTo(AudioState.PREPARING)
        componentListener?.onPreparing()
    }

    /**
     * Preparation does not start playback, so the caller must still call start. The pending seek
     * is issued after listeners learn of PREPARED.
     */
    override fun onPrepared(mp: MediaPlayer) {
        logD("onPrepared")
        changeStateTo(AudioState.PREPARED)
        componentListener?.onPrepared()
        if (seekToMsOnPrepare > 0) {
            seekTo(seekToMsOnPrepare)
        } else if (seekToPercentOnPrepare > 0) {
            seekTo(seekToPercentOnPrepare)
        }
    }

    private fun onStart() {
        logD("onStart")
        changeStateTo(AudioState.PLAYING)
        componentListener?.onStart()
    }

    private fun onPause() {
        logD("onPause")
        changeStateTo(AudioState.PAUSED)
        componentListener?.onPause()
    }

    private fun onStop() {
        logD("onStop")
        changeStateTo(AudioState.STOPPED)
        componentListener?.onStop()
    }

    private fun onRelease() {
        logD("onRelease")
        changeStateTo(AudioState.RELEASED)
        componentListener?.onRelease()
    }

    /**
     * Called on each timer tick. The raw position returned lets the timer detect stalls and align
     * its next delay.
     */
    override fun onProgress(): Int {
        componentListener?.onProgress()
        return mediaPlayer.currentPosition
    }

    /**
     * Reports progress at once instead of waiting for the next timer tick.
     */
    override fun onSeekComplete(mp: MediaPlayer) {
        componentListener?.onProgress()
    }

    override fun onLoading(isLoading: Boolean) {
        componentListener?.onLoading(isLoading)
    }

    /**
     * MediaPlayer gives 0..100, which is scaled to a fraction. For example, 40 becomes 0.4.
     */
    override fun onBufferingUpdate(mp: MediaPlayer, percent: Int) {
        logD("onBufferingUpdate->percent=$percent")
        componentListener?.onBuffering(percent / 100f)
    }

    override fun onCompletion(mp: MediaPlayer) {
        logD("onCompletion")
        changeStateTo(AudioState.COMPLETED)
        componentListener?.onCompletion()
    }

    override fun onError(mp: MediaPlayer, what: Int, extra: Int): Boolean {
        logD("onError->what=$what,extra=$extra")
        changeStateTo(AudioState.ERROR)
        componentListener?.onError()
        // Returning true marks the error handled, so MediaPlayer does not follow it with
        // onCompletion.
        return true
    }

    override fun onInfo(mp: MediaPlayer, what: Int, extra: Int): Boolean {
        logD("onInfo->what=$what,extra=$extra")
        // Info events are only logged.
        return true
    }

    /**
     * Receives one callback per state change, plus progress, buffering fraction and loading
     * signals.
     */
    interface ComponentListener {
        fun onIdle()
        fun onInitialized()
        fun onPreparing()
        fun onPrepared()
        fun onStart()
        fun onPause()
        fun onStop()
        fun onRelease()
        fun onProgress()
        fun onBuffering(percent: Float)
        fun onLoading(isLoading: Boolean)
        fun onError()
        fun onCompletion()
    }
}
