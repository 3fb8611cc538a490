/*
 * Relays headset hook presses, sent as local broadcasts whose action is this class's name, as
 * empty messages on the given Handler, where AudioButton counts them. post sends such a broadcast,
 * and it is only received while register is in effect.
 */
package com.elrelio.logic.sys.audio.action

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.os.Handler
import com.elrelio.logic.sys.audio.utils.postLocalBroadcast
import com.elrelio.logic.sys.audio.utils.registerLocalBroadcast
import com.elrelio.logic.sys.audio.utils.unregisterLocalBroadcast

internal class AudioHeadsetHookReceiver(
    private val context: Context,
    private val handler: Handler
) : BroadcastReceiver() {

    fun register() {
        val intentFilter = IntentFilter().apply {
            addAction(AudioHeadsetHookReceiver::class.java.name)
        }
        context.registerLocalBroadcast(this, intentFilter)
    }

    fun unregister() {
        context.unregisterLocalBroadcast(this)
    }

    override fun onReceive(context: Context, intent: Intent) {
        if (intent.action == AudioHeadsetHookReceiver::class.java.name) {
            // The message carries no data; its arrival alone counts as one press.
            handler.sendMessage(handler.obtainMessage())
        }
    }

    companion object {
        /**
         * Kept in the companion so the media button receiver can fire it without holding an
         * instance.
         */
        fun post(context: Context) {
            context.postLocalBroadcast(Intent(AudioHeadsetHookReceiver::class.java.name))
        }
    }
}
