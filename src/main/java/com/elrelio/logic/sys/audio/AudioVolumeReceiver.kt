/*
 * Listens for the system volume-changed broadcast. For the music stream only, it forwards the
 * current percent, level and maximum, read from the owning AudioVolume, to AudioEventDispatcher.
 * register and unregister attach and detach the receiver on the given context.
 */
package com.elrelio.logic.sys.audio

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.media.AudioManager
import com.elrelio.logic.sys.audio.event.AudioEventDispatcher

class AudioVolumeReceiver constructor(
    private val context: Context,
    private val audioVolume: AudioVolume,
) : BroadcastReceiver() {
    /**
     * This action string is used both for the registered filter and for the check in onReceive.
     */
    private val volumeChangedAction = "android.media.VOLUME_CHANGED_ACTION"
    private val extraVolumeStreamType = "android.media.EXTRA_VOLUME_STREAM_TYPE"

    fun register() {
        context.registerReceiver(
            this,
            IntentFilter(volumeChangedAction)
        )
    }

    fun unregister() {
        context.unregisterReceiver(this)
    }

    override fun onReceive(context: Context, intent: Intent) {
        if (intent.action == null) {
            return
        }

        // A missing stream-type extra reads as -1, so that broadcast is ignored.
        if (intent.action == volumeChangedAction
            && intent.getIntExtra(extraVolumeStreamType, -1) == AudioManager.STREAM_MUSIC
        ) {
            AudioEventDispatcher.postOnVolumeChange(
                context,
                audioVolume.getCurrVolumePercent(),
                audioVolume.getCurrVolume(),
                audioVolume.getMaxVolume()
            )
        }
    }
}
