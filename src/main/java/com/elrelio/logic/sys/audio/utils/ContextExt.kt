/*
 * Kotlin extensions that send and receive broadcasts through the app-local LocalBroadcastManager
 * of a Context; the nullable-receiver variants return null without acting when the Context is
 * null.
 */
package com.elrelio.logic.sys.audio.utils

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter

import androidx.localbroadcastmanager.content.LocalBroadcastManager

fun Context.localBroadcast(): LocalBroadcastManager {
    return LocalBroadcastManager.getInstance(this)
}

/**
 * 发送本地 Intent 广播，
 */
fun Context?.postLocalBroadcast(intent: Intent): Boolean? {
    // sendBroadcast returns true only when a registered receiver matched the intent.
    return this?.localBroadcast()?.sendBroadcast(intent)
}

@JvmName("postLocalBroadcastOf")
fun postLocalBroadcast(context: Context?, intent: Intent): Boolean? = context.postLocalBroadcast(intent)

fun Context?.registerLocalBroadcast(receiver: BroadcastReceiver, intentFilter: IntentFilter): Unit? {
    return this?.localBroadcast()?.registerReceiver(receiver, intentFilter)
}

fun Context?.unregisterLocalBroadcast(receiver: BroadcastReceiver): Unit? {
    return this?.localBroadcast()?.unregisterReceiver(receiver)
}
