/*
 * Singleton that requests and abandons Android audio focus for media playback, forwarding system
 * focus changes to one registered listener. requestAudioFocus gets the AudioManager from the given
 * context on its first call. It then builds an AudioFocusRequest on API 26+ or uses the
 * stream-based call below that, passing the same change listener either way. releaseAudioFocus
 * abandons focus through the matching API and then drops both the manager and the listener. A
 * listener must therefore be set again after each release. All state lives in the object, so every
 * caller shares it.
 */
package com.elrelio.logic.module.roomkit.common

import android.content.Context
import android.media.AudioAttributes
import android.media.AudioFocusRequest
import android.media.AudioManager
import android.os.Build

/**
 * 音频焦点工具类
 */
object AudioFocusUtils {

    interface OnAudioFocusListener {
        /**
         * 重新获得焦点
         */
        fun onAudioFocusGain()

        /**
         * 焦点暂时丢失
         */
        fun onAudioFocusLostTransient()

        /**
         * 焦点暂时丢失，但允许降低音量继续播放
         */
        fun onAudioFocusLostTransientCanDuck()

        /**
         * 长时间失去焦点
         */
        fun onAudioFocusLost()
    }

    private var audioManager: AudioManager? = null
    /** 音频焦点监听 */
    private var onAudioFocusListener: OnAudioFocusListener? = null

    /**
     * Holds the AudioFocusRequest built on API 26+, stored as Any and cast back where used;
     * releaseAudioFocus abandons this same request.
     */
    private var audioFocusRequest: Any? = null
    /**
     * Maps system focus-change codes to listener callbacks; any other code, such as the transient
     * gain variants, is ignored, and with no listener set every change is dropped.
     */
    private var onAudioFocusChangeListener: AudioManager.OnAudioFocusChangeListener = AudioManager.OnAudioFocusChangeListener {focusChange ->
        when(focusChange) {
            AudioManager.AUDIOFOCUS_GAIN -> {
                //获取焦点
                onAudioFocusListener?.onAudioFocusGain()
            }
            AudioManager.AUDIOFOCUS_LOSS -> {
                //长时间丢失焦点
                onAudioFocusListener?.onAudioFocusLost()
            }
            AudioManager.AUDIOFOCUS_LOSS_TRANSIENT -> {
                //暂时失去焦点
                onAudioFocusListener?.onAudioFocusLostTransient()
            }
            AudioManager.AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK -> {
                //暂时失去焦点，允许降低音量
                onAudioFocusListener?.onAudioFocusLostTransientCanDuck()
            }
        }
    }


    /**
     * 请求焦点
     */
    fun requestAudioFocus(context: Context) {
        if (audioManager != null) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) { //8.0以上
                val audioAttributes = AudioAttributes.Builder()
                    .setUsage(AudioAttributes.USAGE_MEDIA)
                    .setContentType(AudioAttributes.CONTENT_TYPE_MUSIC) //对音乐播放设置
                    .build()
                // Asks for full gain; delayed gain lets the system grant focus later through the
                // listener, and pausing when ducked sends duck events to the listener instead of
                // lowering volume automatically.
                audioFocusRequest = AudioFocusRequest.Builder(AudioManager.AUDIOFOCUS_GAIN)
                    .setAudioAttributes(audioAttributes)
                    .setAcceptsDelayedFocusGain(true)
                    .setWillPauseWhenDucked(true)
                    .setOnAudioFocusChangeListener(onAudioFocusChangeListener)
                    .build()

                audioManager!!.requestAudioFocus(audioFocusRequest as AudioFocusRequest)
            } else {
                audioManager!!.requestAudioFocus(onAudioFocusChangeListener,
                                                 AudioManager.STREAM_MUSIC,
                                                 AudioManager.AUDIOFOCUS_GAIN)
            }
        } else {
            // With no manager yet, it is fetched and the method calls itself once; the second pass
            // takes the non-null branch, so recursion is one level deep.
            audioManager = context.getSystemService(Context.AUDIO_SERVICE) as AudioManager
            requestAudioFocus(context)
        }
    }

    /**
     * 释放焦点
     */
    fun releaseAudioFocus() {
        // Does nothing if focus was never requested or was already released.
        if (audioManager != null) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) { //8.0以上
                if (audioFocusRequest != null) {
                    audioManager!!.abandonAudioFocusRequest(audioFocusRequest as AudioFocusRequest)
                }
            } else {
                audioManager!!.abandonAudioFocus(onAudioFocusChangeListener)
            }
            // Clearing the manager makes the next request fetch it again from its context.
            audioManager = null
            // Callbacks arriving after release reach no one until a listener is set again.
            setOnAudioFocusListener(null)
        }
    }

    /**
     * 设置焦点监听
     */
    fun setOnAudioFocusListener(listener: OnAudioFocusListener?) {
        onAudioFocusListener = listener
    }

}
