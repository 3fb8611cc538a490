/*
 * Holds the single playback session: its application context, current playlist and AudioState, and
 * starts and stops AudioService. The instance sits behind a SoftReference, so under memory
 * pressure it may be reclaimed, and the next get() then builds a fresh one in UNCREATED state with
 * no playlist. Exceptions from starting or stopping the service are caught by tryCatch.
 */
package com.elrelio.logic.sys.audio

import android.content.Context

import com.elrelio.logic.sys.audio.model.AudioPlaylist
import com.elrelio.logic.sys.ext.tryCatch

import java.lang.ref.SoftReference

class AudioPlayback private constructor() {
    companion object {
        /**
         * Reports false when no instance is alive and never creates one.
         */
        val isRunning: Boolean
            get() = softReference?.get()?.state?.isRunning() ?: false

        private var softReference: SoftReference<AudioPlayback>? = null
        fun get(): AudioPlayback {
            val reflectPlayback = softReference?.get()
            if (reflectPlayback != null) return reflectPlayback
            val playback = AudioPlayback()
            softReference = SoftReference(playback)
            return playback
        }

        fun release() {
            val reflectPlayback = softReference?.get()
            // Resets the live instance, then drops the reference so the next get() starts over.
            reflectPlayback?.run {
                release()
                softReference = null
            }
        }
    }

    var context: Context? = null
        private set
    var playlist: AudioPlaylist? = null
    var state = AudioState.UNCREATED

    fun startService(context: Context) {
        // The application context is kept so that an activity passed in is not retained.
        this.context = context.applicationContext
        tryCatch { AudioService.start(context) }
    }

    fun stopService(context: Context) {
        this.context = null
        tryCatch { AudioService.stop(context) }
    }

    fun release() {
        state = AudioState.UNCREATED
        playlist?.recycle()
        playlist = null
    }
}
