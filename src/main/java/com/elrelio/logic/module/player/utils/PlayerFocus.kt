/*
 * Wraps AudioManager focus for music playback and forwards focus changes to a listener. The caller
 * requests focus before playing and abandons it when done. Meanwhile the system calls
 * onAudioFocusChange, which maps gain, transient loss and full loss onto the listener's three
 * callbacks.
 */
package com.elrelio.logic.module.player.utils

import android.content.Context
import android.media.AudioManager

class PlayerFocus(context: Context, private val listener: OnAudioFocusChangedListener) : AudioManager.OnAudioFocusChangeListener {

    interface OnAudioFocusChangedListener {
        fun onGain()
        fun onLose()
        fun onLoseTransient()
    }

    private val audioManager = context.getSystemService(Context.AUDIO_SERVICE) as AudioManager

    fun abandon() {
        audioManager.abandonAudioFocus(this)
    }

    fun requestFocus(): Boolean {
        // Returns true only when the request is granted; any other result returns false.
        return audioManager.requestAudioFocus(this, AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN) == AudioManager.AUDIOFOCUS_REQUEST_GRANTED

    }

    override fun onAudioFocusChange(focusChange: Int) {
        when (focusChange) {
            AudioManager.AUDIOFOCUS_GAIN -> {
                listener.onGain()
            }
            AudioManager.AUDIOFOCUS_LOSS_TRANSIENT -> {
                listener.onLoseTransient()
            }
            // A full loss drops this registration before notifying the listener, so a new
            // requestFocus is needed to get focus back; ducking and other changes are ignored.
            AudioManager.AUDIOFOCUS_LOSS -> {
                audioManager.abandonAudioFocus(this)
                listener.onLose()
            }
        }
    }
}
