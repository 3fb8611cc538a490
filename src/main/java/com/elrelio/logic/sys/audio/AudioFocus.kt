/*
 * Requests and releases music-stream audio focus and forwards the system's focus changes to a
 * listener. The same object is both the registered AudioManager callback and the token passed when
 * abandoning, so requestFocus and abandon must be called on one instance.
 */
package com.elrelio.logic.sys.audio

import android.content.Context
import android.media.AudioManager

class AudioFocus(context: Context, private val listener: OnAudioFocusChangedListener) :
    AudioManager.OnAudioFocusChangeListener {
    private val audioManager = context.getSystemService(Context.AUDIO_SERVICE) as AudioManager
    fun requestFocus(): Boolean {
        return AudioManager.AUDIOFOCUS_REQUEST_GRANTED == audioManager.requestAudioFocus(
            this,
            AudioManager.STREAM_MUSIC,
            AudioManager.AUDIOFOCUS_GAIN
        )
    }

    fun abandon() {
        audioManager.abandonAudioFocus(this)
    }

    /**
     * Only permanent loss, transient loss and gain are forwarded; any other change, such as a
     * duckable transient loss, is dropped.
     */
    override fun onAudioFocusChange(focusChange: Int) {
        when (focusChange) {
            AudioManager.AUDIOFOCUS_LOSS -> {
                // On permanent loss the registration is released before the listener runs, so the
                // listener does not need to call abandon itself.
                audioManager.abandonAudioFocus(this)
                listener.onLose()
            }
            AudioManager.AUDIOFOCUS_LOSS_TRANSIENT -> listener.onLoseTransient()
            AudioManager.AUDIOFOCUS_GAIN -> listener.onGain()
        }
    }

    interface OnAudioFocusChangedListener {
        fun onLose()
        fun onLoseTransient()
        fun onGain()
    }
}
