/*
 * Keeps a platform MediaSession active, turns its transport callbacks into AudioActionDispatcher
 * posts, and publishes playback state back to it. The session is lazy, but init touches it at
 * once, so constructing an AudioSession creates and activates it. An inner Callback is installed
 * rather than this object. Bitmaps load through Glide into one tracked request. release detaches
 * the callback, releases the session and clears a running request; after that the instance must
 * not be reused.
 */
package com.elrelio.logic.sys.audio.action

import android.content.Context
import android.graphics.Bitmap
import android.media.session.MediaSession
import android.media.session.PlaybackState
import com.bumptech.glide.Glide
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.bumptech.glide.request.Request
import com.bumptech.glide.request.RequestOptions
import com.bumptech.glide.request.target.SimpleTarget
import com.bumptech.glide.request.transition.Transition
import com.elrelio.logic.sys.audio.AudioState
import com.elrelio.logic.sys.audio.model.AudioPlayable

internal class AudioSession(private val context: Context) : MediaSession.Callback() {

    private var request: Request? = null
    private val mediaSession by lazy { MediaSession(context, this::class.java.name) }

    init {
        mediaSession.isActive = true
        mediaSession.setCallback(Callback())
    }

    fun release() {
        mediaSession.setCallback(null)
        mediaSession.release()
        recycle()
    }

    /**
     * Each override calls super first and then posts the matching action. The seek position is
     * passed on unchanged, in milliseconds.
     */
    private inner class Callback : MediaSession.Callback() {
        override fun onPlay() {
            super.onPlay()
            AudioActionDispatcher.postPlay(context)
        }

        override fun onPause() {
            super.onPause()
            AudioActionDispatcher.postPause(context)
        }

        override fun onSkipToNext() {
            super.onSkipToNext()
            AudioActionDispatcher.postNext(context)
        }

        override fun onSkipToPrevious() {
            super.onSkipToPrevious()
            AudioActionDispatcher.postPrev(context)
        }

        override fun onSeekTo(pos: Long) {
            super.onSeekTo(pos)
            AudioActionDispatcher.postSeekToPosition(context, pos)
        }
    }

    private fun recycle() {
        if (request?.isRunning == true) {
            request?.clear()
        }
    }

    /**
     * A still-running request is cleared before a new one starts, so at most one tracked load is
     * in flight.
     */
    private fun getBitmap(url: String, callback: (Bitmap) -> Unit) {
        if (request?.isRunning == true) {
            request?.clear()
        }

        // DiskCacheStrategy.ALL caches both the source and the transformed image. The callback
        // runs when Glide delivers the bitmap, and .request keeps the handle so recycle can clear
        // it.
        request = Glide.with(context)
            .asBitmap()
            .load(url)
            .apply(RequestOptions().diskCacheStrategy(DiskCacheStrategy.ALL))
            .into(object : SimpleTarget<Bitmap>() {
                override fun onResourceReady(
                    resource: Bitmap,
                    transition: Transition<in Bitmap>?
                ) {
                    callback.invoke(resource)
                }
            })
            .request
    }

    fun updateInfo(playable: AudioPlayable, duration: Long) {
    }

    fun updateState(state: AudioState, position: Long) {
        // The same fixed set of transport controls is advertised in every state.
        val actions = PlaybackState.ACTION_PLAY or
                PlaybackState.ACTION_PAUSE or
                PlaybackState.ACTION_PLAY_PAUSE or
                PlaybackState.ACTION_SKIP_TO_NEXT or
                PlaybackState.ACTION_SKIP_TO_PREVIOUS or
                PlaybackState.ACTION_SEEK_TO

        val builder = PlaybackState.Builder().setActions(actions)
        // Speed is always reported as 1.0, so controllers extrapolate the position at normal rate
        // from the given one.
        builder.setState(state.toSessionState(), position, 1.0f)
        mediaSession.setPlaybackState(builder.build())
    }

    /**
     * Example: PREPARED maps to STATE_BUFFERING and COMPLETED to STATE_STOPPED, while states
     * before preparation become NONE or CONNECTING.
     */
    private fun AudioState.toSessionState(): Int {
        return when (this) {
            AudioState.UNCREATED, AudioState.IDLE, AudioState.RELEASED -> PlaybackState.STATE_NONE
            AudioState.INITIALIZED, AudioState.PREPARING -> PlaybackState.STATE_CONNECTING
            AudioState.PREPARED -> PlaybackState.STATE_BUFFERING
            AudioState.PLAYING -> PlaybackState.STATE_PLAYING
            AudioState.PAUSED -> PlaybackState.STATE_PAUSED
            AudioState.COMPLETED, AudioState.STOPPED -> PlaybackState.STATE_STOPPED
            AudioState.ERROR -> PlaybackState.STATE_ERROR
        }
    }
}
