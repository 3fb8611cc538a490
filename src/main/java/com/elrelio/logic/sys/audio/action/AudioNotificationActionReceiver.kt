/*
 * Receives ordinary, non-local broadcasts named after AudioAction subclasses and re-posts Close,
 * Play, Pause, Next and Prev through AudioActionDispatcher. The filter accepts every subclass, but
 * any others are ignored. unregister must be called on the same instance after register, because
 * unregisterReceiver throws IllegalArgumentException for a receiver that was never registered.
 */
package com.elrelio.logic.sys.audio.action

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.os.Build

internal class AudioNotificationActionReceiver(
    private val context: Context
) : BroadcastReceiver() {
    fun register() {
        // Only above API 33 is the receiver registered as not exported; both branches build the
        // same filter.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.TIRAMISU) {
            val intentFilter = IntentFilter().apply {
                AudioAction::class.sealedSubclasses.forEach {
                    addAction(it.qualifiedName)
                }
            }
            context.registerReceiver(this, intentFilter, Context.RECEIVER_NOT_EXPORTED)
        } else {
            val intentFilter = IntentFilter().apply {
                AudioAction::class.sealedSubclasses.forEach {
                    addAction(it.qualifiedName)
                }
            }
            context.registerReceiver(this, intentFilter)
        }
    }

    fun unregister() {
        context.unregisterReceiver(this)
    }

    /**
     * Play and Pause are forwarded with no arguments; unlike the local receiver, this one reads no
     * extras.
     */
    override fun onReceive(context: Context, intent: Intent) {
        when (intent.action) {
            AudioAction.Close::class.qualifiedName -> {
                AudioActionDispatcher.postClose(context)
            }

            AudioAction.Play::class.qualifiedName -> {
                AudioActionDispatcher.postPlay(context)
            }

            AudioAction.Pause::class.qualifiedName -> {
                AudioActionDispatcher.postPause(context)
            }

            AudioAction.Next::class.qualifiedName -> {
                AudioActionDispatcher.postNext(context)
            }

            AudioAction.Prev::class.qualifiedName -> {
                AudioActionDispatcher.postPrev(context)
            }
        }
    }
}
