/*
 * Turns local broadcasts named after AudioAction subclasses into AudioAction objects and hands
 * each one to a Handler as a Message. register builds its filter from every sealed subclass, so
 * broadcasts only arrive between register and unregister on the same context. Arguments travel as
 * extras under fixed keys, and a missing extra falls back to a default value.
 */
package com.elrelio.logic.sys.audio.action

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.os.Build
import android.os.Handler
import com.elrelio.logic.sys.audio.utils.registerLocalBroadcast
import com.elrelio.logic.sys.audio.utils.unregisterLocalBroadcast

internal class AudioActionReceiver(
    private val context: Context,
    private val handler: Handler
) : BroadcastReceiver() {

    fun register() {
        val intentFilter = IntentFilter().apply {
            // Every sealed subclass adds its qualified name as an action, so a new subclass is
            // filtered at once but is only delivered once it has its own branch in onReceive.
            AudioAction::class.sealedSubclasses.forEach {
                addAction(it.qualifiedName)
            }
        }
        context.registerLocalBroadcast(this, intentFilter)
    }

    fun unregister() {
        context.unregisterLocalBroadcast(this)
    }

    /**
     * Actions with no branch are ignored. Missing extras take defaults: false for the Play and
     * Pause flags, 0 for seek and volume, an empty string for Skip and 1 for Speed.
     */
    override fun onReceive(context: Context, intent: Intent) {
        when (intent.action) {
            AudioAction.Close::class.qualifiedName -> postAction(AudioAction.Close)

            AudioAction.Play::class.qualifiedName -> {
                val arg =
                    intent.getBooleanExtra("PLAY_ONLY_IF_NEED_RESUME", false)
                postAction(AudioAction.Play(arg))
            }

            AudioAction.Pause::class.qualifiedName -> {
                val arg = intent.getBooleanExtra("PAUSE_NEED_RESUME", false)
                postAction(AudioAction.Pause(arg))
            }

            AudioAction.Stop::class.qualifiedName -> postAction(AudioAction.Stop)

            AudioAction.PlayPause::class.qualifiedName -> postAction(AudioAction.PlayPause)

            AudioAction.SeekToPercent::class.qualifiedName -> {
                val arg = intent.getFloatExtra("SEEK_TO_PERCENT", 0f)
                postAction(AudioAction.SeekToPercent(arg))
            }

            AudioAction.SeekToPosition::class.qualifiedName -> {
                val arg = intent.getLongExtra("SEEK_TO_POSITION", 0L)
                postAction(AudioAction.SeekToPosition(arg))
            }

            AudioAction.Next::class.qualifiedName -> postAction(AudioAction.Next)

            AudioAction.Prev::class.qualifiedName -> postAction(AudioAction.Prev)

            AudioAction.Skip::class.qualifiedName -> {
                val arg = intent.getStringExtra("SKIP_ID").orEmpty()
                postAction(AudioAction.Skip(arg))
            }

            AudioAction.VolumeUp::class.qualifiedName -> postAction(AudioAction.VolumeUp)

            AudioAction.VolumeDown::class.qualifiedName -> postAction(AudioAction.VolumeDown)

            AudioAction.VolumeTo::class.qualifiedName -> {
                val arg = intent.getFloatExtra("VOLUME_TO_PERCENT", 0f)
                postAction(AudioAction.VolumeTo(arg))
            }

            // Speed is posted only on API 23 (M) and above; on older versions the broadcast is
            // dropped.
            AudioAction.Speed::class.qualifiedName -> if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                val arg = intent.getFloatExtra("SPEED", 1f)
                postAction(AudioAction.Speed(arg))
            }
        }
    }

    /**
     * The action rides in Message.obj, so the handler's owner receives it on that handler's looper
     * thread rather than the broadcast thread.
     */
    private fun postAction(event: AudioAction) {
        val msg = handler.obtainMessage()
        msg.obj = event
        handler.sendMessage(msg)
    }
}
