/*
 * Polls a listener on the creating thread's Looper, or the main one, about once a second for the
 * playback position. It flags loading when the position has not moved since the previous tick.
 */
package com.elrelio.logic.sys.audio.player

import android.os.Handler
import android.os.Looper

class AudioTimer(private val listener: OnAudioProgressListener) {
    //if update does not response after 1s, perhaps is loading
    private val handler: Handler = Handler(Looper.myLooper() ?: Looper.getMainLooper())
    private val updateDelay: Int = 1000
    private var lastProgress = 0
    private var running = false

    private val runnable = Runnable { onProgress() }

    private fun onProgress() {
        // Guards against a tick already posted when stop ran.
        if (!running) return
        val progress = listener.onProgress()
        var delay = updateDelay
        if (lastProgress == progress) {
            listener.onLoading(true)
        } else {
            listener.onLoading(false)
            lastProgress = progress
            // Aligns ticks to whole-second positions. For example, progress 2300 gives a delay of
            // 700 ms.
            delay -= progress % updateDelay
        }
        handler.postDelayed(runnable, delay.toLong())
    }

    fun start() {
        running = true
        handler.postDelayed(runnable, 0)
    }

    fun stop() {
        running = false
        handler.removeCallbacks(runnable)
    }

    interface OnAudioProgressListener {
        fun onProgress(): Int
        fun onLoading(isLoading: Boolean)
    }

}
