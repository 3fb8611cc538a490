/*
 * Listens for the audio event intents posted by AudioEventDispatcher and turns each one back into
 * an AudioEvent. It then queues that event on the supplied Handler, so the consumer handles it on
 * that handler's thread. register subscribes to one action per sealed subclass, onReceive matches
 * the action string and rebuilds the event from its extras, and postEvent wraps the event in a
 * Message. unregister must be called to stop delivery, and it also drops any events already queued
 * but not yet handled.
 */
package com.elrelio.logic.sys.audio.event

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.os.Build
import android.os.Handler
import android.os.Message
import androidx.localbroadcastmanager.content.LocalBroadcastManager

class AudioEventReceiver(
    private val context: Context,
    private val handler: Handler
) : BroadcastReceiver() {
    /**
     * Building the filter from sealedSubclasses needs full Kotlin reflection at runtime. It picks
     * up new direct subclasses of AudioEvent automatically, though onReceive still needs its own
     * branch for each one.
     */
    fun register() {
        LocalBroadcastManager.getInstance(context).registerReceiver(
            this,
            IntentFilter().apply {
                // One action per AudioEvent subclass, named by its qualified class name
                AudioEvent::class.sealedSubclasses.forEach {
                    addAction(it.qualifiedName)
                }
            }
        )
    }

    /**
     * Unregistering first stops new broadcasts from arriving. Then
     * removeCallbacksAndMessages(null) clears every pending message and callback on the handler,
     * including ones not posted by this receiver.
     */
    fun unregister() {
        LocalBroadcastManager.getInstance(context).unregisterReceiver(this)
        handler.removeCallbacksAndMessages(null)
    }

    /**
     * An action that matches no branch falls through the when and has no effect. Missing extras
     * take the getter defaults: 0 for durations, positions and volumes, 0F for percents, false for
     * flags, and 1F for speed.
     */
    override fun onReceive(context: Context, intent: Intent) {
        val action = intent.action
        when {
            action == AudioEvent.OnPlayable::class.qualifiedName -> {
                postEvent(AudioEvent.OnPlayable)
            }

            action == AudioEvent.OnPlayNone::class.qualifiedName -> {
                postEvent(AudioEvent.OnPlayNone)
            }

            action == AudioEvent.OnIdle::class.qualifiedName -> {
                postEvent(AudioEvent.OnIdle)
            }

            action == AudioEvent.OnInitialized::class.qualifiedName -> {
                postEvent(AudioEvent.OnInitialized)
            }

            action == AudioEvent.OnPreparing::class.qualifiedName -> {
                postEvent(AudioEvent.OnPreparing)
            }

            action == AudioEvent.OnPrepared::class.qualifiedName -> {
                val duration = intent.getLongExtra(AudioEvent.OnPrepared.DURATION, 0)
                postEvent(AudioEvent.OnPrepared(duration))
            }

            action == AudioEvent.OnStart::class.qualifiedName -> {
                postEvent(AudioEvent.OnStart)
            }

            action == AudioEvent.OnProgress::class.qualifiedName -> {
                val position = intent.getLongExtra(AudioEvent.OnProgress.POSITION, 0)
                val duration = intent.getLongExtra(AudioEvent.OnProgress.DURATION, 0)
                postEvent(AudioEvent.OnProgress(position, duration))
            }

            action == AudioEvent.OnBuffering::class.qualifiedName -> {
                val percent = intent.getFloatExtra(AudioEvent.OnBuffering.PERCENT, 0F)
                postEvent(AudioEvent.OnBuffering(percent))
            }

            action == AudioEvent.OnLoading::class.qualifiedName -> {
                val isLoading = intent.getBooleanExtra(AudioEvent.OnLoading.IS_LOADING, false)
                postEvent(AudioEvent.OnLoading(isLoading))
            }

            action == AudioEvent.OnPause::class.qualifiedName -> {
                postEvent(AudioEvent.OnPause)
            }

            action == AudioEvent.OnCompletion::class.qualifiedName -> {
                postEvent(AudioEvent.OnCompletion)
            }

            action == AudioEvent.OnStop::class.qualifiedName -> {
                postEvent(AudioEvent.OnStop)
            }

            action == AudioEvent.OnError::class.qualifiedName -> {
                postEvent(AudioEvent.OnError)
            }

            action == AudioEvent.OnRelease::class.qualifiedName -> {
                val isPlaying = intent.getBooleanExtra(AudioEvent.OnRelease.IS_PLAYING, false)
                postEvent(AudioEvent.OnRelease(isPlaying))
            }

            action == AudioEvent.OnVolumeChange::class.qualifiedName -> {
                val currVolumePercent =
                    intent.getFloatExtra(AudioEvent.OnVolumeChange.CURR_PERCENT, 0F)
                val currVolume = intent.getIntExtra(AudioEvent.OnVolumeChange.CURR, 0)
                val maxVolume = intent.getIntExtra(AudioEvent.OnVolumeChange.MAX, 0)
                postEvent(AudioEvent.OnVolumeChange(currVolumePercent, currVolume, maxVolume))
            }

            action == AudioEvent.OnSpeedChange::class.qualifiedName -> {
                // Below Android M (API 23) a speed change is received but dropped, so the handler
                // never sees OnSpeedChange on those versions.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    val speed = intent.getFloatExtra(AudioEvent.OnSpeedChange.SPEED, 1F)
                    postEvent(AudioEvent.OnSpeedChange(speed))
                }
            }

            action == AudioEvent.OnNetStateChange::class.qualifiedName -> {
                postEvent(AudioEvent.OnNetStateChange)
            }
        }
    }

    /**
     * obtainMessage takes a pooled Message that is already targeted at this handler, with what
     * left at 0. The consumer therefore tells events apart by the type of obj, not by what.
     */
    private fun postEvent(event: AudioEvent) {
        handler.obtainMessage().apply {
            obj = event
            handler.sendMessage(this)
        }
    }
}
