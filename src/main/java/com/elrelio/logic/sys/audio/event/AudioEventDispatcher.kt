/*
 * Turns each audio event into an intent and sends it through the postLocalBroadcast extension on
 * the given Context. The action is always the qualified name of the matching AudioEvent subclass,
 * for example com.elrelio.logic.sys.audio.event.AudioEvent.OnStart, which is exactly the string
 * AudioEventReceiver registers for and compares against. Payload values go in as typed extras
 * under the AudioEvent companion keys. The receiver reads them back with the getter of the same
 * type, so changing a parameter's type here needs the matching change there.
 */
package com.elrelio.logic.sys.audio.event

import android.content.Context
import android.content.Intent
import com.elrelio.logic.sys.audio.utils.postLocalBroadcast

/**
 * Holds no state, and each call posts exactly one intent.
 */
object AudioEventDispatcher {
    fun postOnPlayable(context: Context) {
        context.postLocalBroadcast(Intent(AudioEvent.OnPlayable::class.qualifiedName))
    }

    fun postOnPlayNone(context: Context) {
        context.postLocalBroadcast(Intent(AudioEvent.OnPlayNone::class.qualifiedName))
    }

    fun postOnIdle(context: Context) {
        context.postLocalBroadcast(Intent(AudioEvent.OnIdle::class.qualifiedName))
    }

    fun postOnInitialized(context: Context) {
        context.postLocalBroadcast(Intent(AudioEvent.OnInitialized::class.qualifiedName))
    }

    fun postOnPreparing(context: Context) {
        context.postLocalBroadcast(Intent(AudioEvent.OnPreparing::class.qualifiedName))
    }

    /**
     * The duration is stored as a Long extra; had it been put as an Int, getLongExtra on the
     * receiving side would return its default of 0 instead.
     */
    fun postOnPrepared(context: Context, duration: Long) {
        context.postLocalBroadcast(
            Intent(AudioEvent.OnPrepared::class.qualifiedName).apply {
                putExtra(AudioEvent.OnPrepared.DURATION, duration)
            }
        )
    }

    fun postOnStart(context: Context) {
        context.postLocalBroadcast(Intent(AudioEvent.OnStart::class.qualifiedName))
    }

    /**
     * Both values go out unchanged, and a receiver that finds either key absent reads 0 for it.
     */
    fun postOnProgress(context: Context, position: Long, duration: Long) {
        context.postLocalBroadcast(
            Intent(AudioEvent.OnProgress::class.qualifiedName).apply {
                putExtra(AudioEvent.OnProgress.POSITION, position)
                putExtra(AudioEvent.OnProgress.DURATION, duration)
            }
        )
    }

    fun postOnBuffering(context: Context, percent: Float) {
        context.postLocalBroadcast(
            Intent(AudioEvent.OnBuffering::class.qualifiedName).apply {
                putExtra(AudioEvent.OnBuffering.PERCENT, percent)
            }
        )
    }

    fun postOnLoading(context: Context, isLoading: Boolean) {
        context.postLocalBroadcast(
            Intent(AudioEvent.OnLoading::class.qualifiedName).apply {
                putExtra(AudioEvent.OnLoading.IS_LOADING, isLoading)
            }
        )
    }

    fun postOnPause(context: Context) {
        context.postLocalBroadcast(Intent(AudioEvent.OnPause::class.qualifiedName))
    }

    fun postOnCompletion(context: Context) {
        context.postLocalBroadcast(Intent(AudioEvent.OnCompletion::class.qualifiedName))
    }

    fun postOnStop(context: Context) {
        context.postLocalBroadcast(Intent(AudioEvent.OnStop::class.qualifiedName))
    }

    fun postOnError(context: Context) {
        context.postLocalBroadcast(Intent(AudioEvent.OnError::class.qualifiedName))
    }

    fun postOnRelease(context: Context, isPlaying: Boolean) {
        context.postLocalBroadcast(
            Intent(AudioEvent.OnRelease::class.qualifiedName).apply {
                putExtra(AudioEvent.OnRelease.IS_PLAYING, isPlaying)
            }
        )
    }

    /**
     * The three volume values are forwarded independently, exactly as given; nothing here derives
     * currVolumePercent from currVolume and maxVolume.
     */
    fun postOnVolumeChange(
        context: Context,
        currVolumePercent: Float,
        currVolume: Int,
        maxVolume: Int
    ) {
        context.postLocalBroadcast(
            Intent(AudioEvent.OnVolumeChange::class.qualifiedName).apply {
                putExtra(AudioEvent.OnVolumeChange.CURR_PERCENT, currVolumePercent)
                putExtra(AudioEvent.OnVolumeChange.CURR, currVolume)
                putExtra(AudioEvent.OnVolumeChange.MAX, maxVolume)
            }
        )
    }

    /**
     * This is sent on every API level, but AudioEventReceiver only forwards it from Android M (API
     * 23) up.
     */
    fun postOnSpeedChange(context: Context, speed: Float) {
        context.postLocalBroadcast(
            Intent(AudioEvent.OnSpeedChange::class.qualifiedName).apply {
                putExtra(AudioEvent.OnSpeedChange.SPEED, speed)
            }
        )
    }

    fun postOnNetStateChange(context: Context) {
        context.postLocalBroadcast(Intent(AudioEvent.OnNetStateChange::class.qualifiedName))
    }
}
