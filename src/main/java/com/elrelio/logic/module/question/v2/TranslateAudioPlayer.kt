/*
 * Plays a single audio source. load creates a MediaPlayer on an IO coroutine and prepares it
 * asynchronously; onPlay starts playback only after the prepared listener has set isPrepared. The
 * completion callback passed to onPlay is stored and later run by the player's completion
 * listener. release frees the player and cancels the scope, after which load launches nothing.
 */
package com.elrelio.logic.module.question.v2

import android.content.Context
import android.media.MediaPlayer

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.cancel
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch

class TranslateAudioPlayer(val context: Context) {
    private var mediaPlayer: MediaPlayer? = null
    private var scope = CoroutineScope((Job() + Dispatchers.IO))
    private var isPrepared = false
    private var onCompletion: (() -> Unit)? = null

    fun load(path: String) = scope.launch(Dispatchers.IO) {
        val player = MediaPlayer().apply {
            // Returning false marks the error as unhandled, so MediaPlayer then calls the
            // completion listener.
            setOnErrorListener { _, _, _ ->
                false
            }
            setOnPreparedListener {
                isPrepared = true
            }
            setOnCompletionListener {
                onCompletion?.invoke()
            }
            setDataSource(path)
            prepareAsync()
        }
        synchronized(this@TranslateAudioPlayer) {
            if (isActive) mediaPlayer = player else player.release()
        }
    }

    fun onPlay(onPrepared: () -> Unit, onCompletion: () -> Unit) {
        if (!isPrepared) {
            return
        }
        // 播放器不存在或正在播放时不处理
        if (mediaPlayer?.isPlaying != false) {
            return
        }
        onPrepared.invoke()
        // Stored before start so the completion listener runs the latest callback.
        this.onCompletion = onCompletion
        mediaPlayer?.apply {
            val isPlaying = isPlaying
            if (isPlaying) {
                pause()
            }
            if (isPlaying.not()) {
                start()
            }
        }
    }

    fun release() = synchronized(this) {
        mediaPlayer?.release()
        scope.cancel()
        mediaPlayer = null
    }

}
