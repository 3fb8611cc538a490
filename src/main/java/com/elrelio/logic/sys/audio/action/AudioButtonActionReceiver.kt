/*
 * Maps system media button key events to audio actions through AudioActionDispatcher. It acts only
 * on key release, so a press-and-release pair yields one action.
 */
package com.elrelio.logic.sys.audio.action

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.view.KeyEvent

internal class AudioButtonActionReceiver : BroadcastReceiver() {
    override fun onReceive(context: Context, intent: Intent) {
        if (intent.action == Intent.ACTION_MEDIA_BUTTON) {
            val event =
                intent.getParcelableExtra<KeyEvent?>(Intent.EXTRA_KEY_EVENT)
            // Intents with no KeyEvent extra, and key-down events, are ignored.
            if (event != null && event.action == KeyEvent.ACTION_UP) {
                when (event.keyCode) {
                    KeyEvent.KEYCODE_MEDIA_NEXT -> AudioActionDispatcher.postNext(context)

                    KeyEvent.KEYCODE_MEDIA_PREVIOUS -> AudioActionDispatcher.postPrev(context)

                    KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE -> AudioActionDispatcher.postPlayPause(context)

                    // The hook goes through a local broadcast to AudioHeadsetHookReceiver, so that
                    // AudioButton can count repeated presses instead of acting on each one.
                    KeyEvent.KEYCODE_HEADSETHOOK -> AudioHeadsetHookReceiver.post(context)

                    KeyEvent.KEYCODE_MEDIA_CLOSE -> AudioActionDispatcher.postClose(context)

                    KeyEvent.KEYCODE_VOLUME_UP -> AudioActionDispatcher.postVolumeUp(context)

                    KeyEvent.KEYCODE_VOLUME_DOWN -> AudioActionDispatcher.postVolumeDown(context)

                    KeyEvent.KEYCODE_VOLUME_MUTE -> AudioActionDispatcher.postVolumeTo(context, 0f)
                }
                // Runs for every released key, listed or not, so lower-priority receivers of the
                // ordered broadcast don't get it.
                abortBroadcast()
            }
        }
    }
}
