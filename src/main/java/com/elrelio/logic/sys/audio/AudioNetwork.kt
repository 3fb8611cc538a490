/*
 * Listens for connectivity broadcasts and hands each one to AudioEventDispatcher without looking
 * at the intent. register and unregister must be paired on the same instance, because
 * unregistering a receiver that was never registered throws IllegalArgumentException.
 */
package com.elrelio.logic.sys.audio

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.net.ConnectivityManager

import com.elrelio.logic.sys.audio.event.AudioEventDispatcher

class AudioNetwork constructor(private val context: Context) : BroadcastReceiver() {

    fun register() {
        val filter = IntentFilter()
        filter.addAction(ConnectivityManager.CONNECTIVITY_ACTION)
        context.registerReceiver(this, filter)
    }

    fun unregister() {
        context.unregisterReceiver(this)
    }

    override fun onReceive(context: Context, intent: Intent) {
        AudioEventDispatcher.postOnNetStateChange(context)
    }
}
