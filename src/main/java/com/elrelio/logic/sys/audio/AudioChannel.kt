/*
 * Watches the audio output channel: when the headset is unplugged (the system's "audio becoming
 * noisy" broadcast) playback is paused, so it does not go on through the loudspeaker.
 */
package com.elrelio.logic.sys.audio

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.media.AudioManager
import com.elrelio.logic.sys.audio.action.AudioActionDispatcher

class AudioChannel constructor(private val context: Context) : BroadcastReceiver() {

    fun register() {
        context.registerReceiver(this, IntentFilter(AudioManager.ACTION_AUDIO_BECOMING_NOISY))
    }

    fun unregister() {
        context.unregisterReceiver(this)
    }

    override fun onReceive(context: Context, intent: Intent) {
        if (intent.action == AudioManager.ACTION_AUDIO_BECOMING_NOISY) {
            AudioActionDispatcher.postPause(context)
        }
    }
}
