/*
 * Turns each AudioAction into a local broadcast Intent. The Intent's action string is the
 * qualified class name of the matching AudioAction subtype, so a listener can map the action back
 * to the command by name. Arguments travel as extras keyed by the companion constants on each data
 * class. Each post call only sends the broadcast and does no range checks, so values such as
 * percent or speed reach listeners exactly as passed.
 */
package com.elrelio.logic.sys.audio.action

import android.content.Context
import android.content.Intent
import com.elrelio.logic.sys.audio.utils.postLocalBroadcast

object AudioActionDispatcher {
    fun postClose(context: Context) {
        // For this nested object the action string is
        // "com.elrelio.logic.sys.audio.action.AudioAction.Close".
        postLocalBroadcast(context, Intent(AudioAction.Close::class.qualifiedName))
    }

    fun postPlayPause(context: Context) {
        postLocalBroadcast(context, Intent(AudioAction.PlayPause::class.qualifiedName))
    }

    /**
     * When the caller omits the flag, false is still put explicitly, so the extra is always
     * present.
     */
    fun postPlay(context: Context, onlyIfNeedResume: Boolean = false) {
        postLocalBroadcast(
            context, Intent(AudioAction.Play::class.qualifiedName).apply {
                putExtra(
                    AudioAction.Play.ONLY_IF_NEED_RESUME, onlyIfNeedResume
                )
            })
    }

    fun postPause(context: Context, needResume: Boolean = false) {
        postLocalBroadcast(
            context, Intent(AudioAction.Pause::class.qualifiedName).apply {
                putExtra(AudioAction.Pause.NEED_RESUME, needResume)
            })
    }

    fun postStop(context: Context) {
        postLocalBroadcast(context, Intent(AudioAction.Stop::class.qualifiedName))
    }

    fun postSeekToPercent(context: Context, percent: Float) {
        postLocalBroadcast(
            context, Intent(AudioAction.SeekToPercent::class.qualifiedName).apply {
                // The percent is stored as a Float extra, so it has to be read with getFloatExtra
                // under the same key.
                putExtra(AudioAction.SeekToPercent.PERCENT, percent)
            })
    }

    fun postSeekToPosition(context: Context, position: Long) {
        postLocalBroadcast(
            context, Intent(AudioAction.SeekToPosition::class.qualifiedName).apply {
                // The position is stored as a Long extra and has to be read back with
                // getLongExtra.
                putExtra(AudioAction.SeekToPosition.POSITION, position)
            })
    }

    fun postNext(context: Context) {
        postLocalBroadcast(context, Intent(AudioAction.Next::class.qualifiedName))
    }

    fun postPrev(context: Context) {
        postLocalBroadcast(context, Intent(AudioAction.Prev::class.qualifiedName))
    }

    fun postSkip(context: Context, id: String) {
        postLocalBroadcast(
            context, Intent(AudioAction.Skip::class.qualifiedName).apply {
                // The id is sent as a String extra under the Skip.ID key.
                putExtra(AudioAction.Skip.ID, id)
            })
    }

    fun postVolumeUp(context: Context) {
        postLocalBroadcast(context, Intent(AudioAction.VolumeUp::class.qualifiedName))
    }

    fun postVolumeDown(context: Context) {
        postLocalBroadcast(context, Intent(AudioAction.VolumeDown::class.qualifiedName))
    }

    /**
     * The value is stored as a Float under the VolumeTo.PERCENT key, even though the parameter is
     * named volume.
     */
    fun postVolumeTo(context: Context, volume: Float) {
        postLocalBroadcast(
            context, Intent(AudioAction.VolumeTo::class.qualifiedName).apply {
                putExtra(AudioAction.VolumeTo.PERCENT, volume)
            })
    }

    fun postSpeed(context: Context, speed: Float) {
        postLocalBroadcast(
            context, Intent(AudioAction.Speed::class.qualifiedName).apply {
                // The speed is passed through unchecked as a Float extra.
                putExtra(AudioAction.Speed.SPEED, speed)
            })
    }
}
