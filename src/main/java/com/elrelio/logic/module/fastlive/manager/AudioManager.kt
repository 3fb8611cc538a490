/*
 * Keeps the app's music-stream volume and audio focus in step with the system through one platform
 * AudioManager. Focus requests go through a shared listener that forwards gain and loss events to
 * optional callbacks and gives focus back on permanent loss. Volume can be set as a raw step or as
 * a fraction of the maximum, and the fraction always resolves to a clamped step write. Assigning
 * onVolumeChanged starts or stops a broadcast receiver that posts through a Handler, so the
 * callback gets fresh max and current values on the handler's looper.
 */
package com.elrelio.logic.module.fastlive.manager

import android.annotation.TargetApi
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.media.AudioAttributes
import android.media.AudioFocusRequest
import android.os.Build
import android.os.Handler
import android.os.Looper
import com.elneren.common.Utils
import com.elneren.common.util.logD

/**
 * 音频管理
 *
 */

class AudioManager {

    /**
     * Fetched once from the application context; every volume read and write below targets
     * STREAM_MUSIC.
     */
    private val manager =
        Utils.app.getSystemService(Context.AUDIO_SERVICE) as android.media.AudioManager

    /**
     * Set only on API 26 and later by requestFocus; abandonFocus must pass this same instance to
     * release focus.
     */
    private var audioFocusRequest: AudioFocusRequest? = null // 音频焦点请求
    /**
     * Used by both API paths. On permanent loss onFocusLose runs first, then focus is released;
     * transient losses only notify and keep the request.
     */
    private val audioFocusChangeListener =
        android.media.AudioManager.OnAudioFocusChangeListener { focusChange ->
            when (focusChange) {
                android.media.AudioManager.AUDIOFOCUS_GAIN -> {
                    logD("AUDIOFOCUS_GAIN")
                    onFocusGain?.invoke()
                }
                android.media.AudioManager.AUDIOFOCUS_LOSS -> {
                    logD("AUDIOFOCUS_LOSS")
                    onFocusLose?.invoke()
                    abandonFocus()
                }
                android.media.AudioManager.AUDIOFOCUS_LOSS_TRANSIENT -> {
                    logD("AUDIOFOCUS_LOSS_TRANSIENT")
                    onFocusLoseTransient?.invoke()
                }
                android.media.AudioManager.AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK -> {
                    logD("AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK")
                    onFocusLossTransientCanDuck?.invoke()
                }
            }
        }

    private var handler: Handler? = null

    private var volumeReceiver: VolumeReceiver? = null

    /**
     * Does no work on the broadcast itself; the message sends onVolumeChanged to the handler's
     * looper, which reads the current levels there.
     */
    class VolumeReceiver(private val handler: Handler) : BroadcastReceiver() {
        override fun onReceive(context: Context?, intent: Intent?) {
            handler.sendEmptyMessage(WHAT_VOLUME_CHANGE)
        }
    }

    /**
     * -1 means not yet known. The getter recomputes from the stream when the stored value lies
     * outside 0..1, for example NaN from 0/0 when the maximum is 0, and writes the result back.
     * The setter always writes the stream.
     */
    var currVolumePercent = -1f
        get() {
            if (field !in (0f..1f)) {
                field = currVolume.toFloat() / maxVolume
                setVolumePercentImpl(field)
            }
            return field
        }
        set(value) {
            field = value
            setVolumePercentImpl(value)
        }

    /**
     * Runs after manager is assigned, because property initializers run in order. Assigning
     * through the setter issues one setStreamVolume call at about the current level when an
     * instance is created.
     */
    init {
        currVolumePercent = currVolume.toFloat() / maxVolume
    }

    /**
     * 利用音频焦点处理和其他应用的混音问题
     */
    fun requestFocus(): Boolean {
        // A new request is built and stored on each call. Because delayed gain is accepted, the
        // system may return AUDIOFOCUS_REQUEST_DELAYED; this method then returns false, and
        // AUDIOFOCUS_GAIN arrives later through the listener.
        val result = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            audioFocusRequest = buildAudioFocusRequest()
            manager.requestAudioFocus(audioFocusRequest!!)
        } else manager.requestAudioFocus(
            audioFocusChangeListener,
            android.media.AudioManager.STREAM_MUSIC,
            android.media.AudioManager.AUDIOFOCUS_GAIN
        )
        return result == android.media.AudioManager.AUDIOFOCUS_REQUEST_GRANTED
    }

    fun abandonFocus(): Boolean {
        val result = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // Reports failure when requestFocus has never run on this instance on API 26 and
            // later.
            if (audioFocusRequest != null) manager.abandonAudioFocusRequest(audioFocusRequest!!) else android.media.AudioManager.AUDIOFOCUS_REQUEST_FAILED
        } else manager.abandonAudioFocus(audioFocusChangeListener)
        return result == android.media.AudioManager.AUDIOFOCUS_REQUEST_GRANTED
    }

    @TargetApi(Build.VERSION_CODES.O)
    private fun buildAudioFocusRequest(): AudioFocusRequest {
        val usage = AudioAttributes.USAGE_MEDIA
        val contentType = AudioAttributes.CONTENT_TYPE_MOVIE
        val audioAttributes = AudioAttributes.Builder().setUsage(usage)
            .setContentType(contentType)
            .build()
        return AudioFocusRequest.Builder(android.media.AudioManager.AUDIOFOCUS_GAIN)
            .setOnAudioFocusChangeListener(audioFocusChangeListener)
            .setAcceptsDelayedFocusGain(true)
            .setAudioAttributes(audioAttributes)
            .build()
    }

    /**
     * 最大音量
     */
    val maxVolume: Int
        get() = manager.getStreamMaxVolume(android.media.AudioManager.STREAM_MUSIC)

    /**
     * 当前音量
     */
    var currVolume: Int
        get() = manager.getStreamVolume(android.media.AudioManager.STREAM_MUSIC)
        set(value) {
            setVolumeImpl(value)
        }

    /**
     * Clamps to 0..max. With a maximum of 15, an input of 20 becomes 15 and -3 becomes 0. It
     * writes nothing when the maximum is 0 or less. The flag keeps the change silent and free of
     * vibration.
     */
    private fun setVolumeImpl(volume: Int) {
        var value = volume
        val maxVolume = maxVolume
        if (maxVolume <= 0) return
        if (value < 0) {
            value = 0
        } else if (value > maxVolume) value = maxVolume
        manager.setStreamVolume(
            android.media.AudioManager.STREAM_MUSIC,
            value,
            android.media.AudioManager.FLAG_REMOVE_SOUND_AND_VIBRATE
        )
    }

    /**
     * Truncates toward zero: with a maximum of 15, 0.5 gives 7.5, so step 7 is set. The currVolume
     * setter then applies the clamping.
     */
    private fun setVolumePercentImpl(volumePercent: Float) {
        val value = (maxVolume * volumePercent).toInt()
        currVolume = value
    }

    var onFocusLose: (() -> Unit)? = null

    var onFocusGain: (() -> Unit)? = null

    var onFocusLoseTransient: (() -> Unit)? = null

    var onFocusLossTransientCanDuck: (() -> Unit)? = null

    /**
     * The receiver is registered or unregistered before the field is stored. Setting null stops
     * the broadcasts, and setting a new non-null value calls registerVolumeReceiver again.
     */
    var onVolumeChanged: ((maxVolume: Int, currVolume: Int) -> Unit)? = null
        set(value) {
            if (value == null) {
                unregisterVolumeReceiver()
            } else {
                registerVolumeReceiver()
            }
            field = value
        }

    /**
     * The handler uses the calling thread's looper, or the main looper when the thread has none,
     * so onVolumeChanged runs on that thread.
     */
    fun registerVolumeReceiver() {
        unregisterVolumeReceiver()
        handler = Handler(
            Looper.myLooper() ?: Looper.getMainLooper(),
            Handler.Callback {
                when (it.what) {
                    WHAT_VOLUME_CHANGE -> {
                        // 系统音量发生变化
                        onVolumeChanged?.invoke(maxVolume, currVolume)
                    }
                }
                // Returning true marks every message as handled by this callback.
                true
            }
        )
        volumeReceiver = VolumeReceiver(handler!!)
        val app = Utils.app
        val filter = IntentFilter()
        filter.addAction("android.media.VOLUME_CHANGED_ACTION")
        app.registerReceiver(volumeReceiver, filter)
    }

    fun unregisterVolumeReceiver() {
        // Pending volume messages are dropped, so onVolumeChanged does not fire after
        // unregistering.
        handler?.removeCallbacksAndMessages(null)
        volumeReceiver?.let { Utils.app.unregisterReceiver(it) }
        volumeReceiver = null
    }

    companion object {
        private const val WHAT_VOLUME_CHANGE = 1
    }

}
