/*
 * Registers a component for system media button events and turns one, two or three headset hook
 * presses within the double-tap timeout into play/pause, next or previous. Presses reach it as
 * empty messages from AudioHeadsetHookReceiver, on a Handler that uses this class as its callback.
 * Each press restarts a delayed runnable, and once the timeout passes without another press, the
 * accumulated count is acted on. unregister drops any pending evaluation.
 */
package com.elrelio.logic.sys.audio.action

import android.content.ComponentName
import android.content.Context
import android.media.AudioManager
import android.os.Handler
import android.os.Looper
import android.os.Message
import android.view.ViewConfiguration
import com.elrelio.logic.sys.audio.AudioPlayback

internal class AudioButton(
    private val context: Context
) : Handler.Callback {

    private val audioManager =
        context.getSystemService(Context.AUDIO_SERVICE) as AudioManager
    private val componentName =
        ComponentName(context.packageName, AudioButtonActionReceiver::class.java.name)

    private var headsetHookReceiver: AudioHeadsetHookReceiver? = null
    private var headsetHookHandler: Handler? = null
    private var clickHeadsetHookCount = 0
    private var lastHeadsetHookTime = 0L
    private val headsetHookRunnable = Runnable { onHeadsetHook() }
    private var doubleTapTimeout = ViewConfiguration.getDoubleTapTimeout().toLong()

    fun register() {
        audioManager.registerMediaButtonEventReceiver(componentName)

        if (headsetHookHandler == null) {
            // Uses the calling thread's looper, or the main looper if it has none. The handler and
            // the receiver are created once and reused across register calls.
            val looper = Looper.myLooper() ?: Looper.getMainLooper()
            headsetHookHandler = Handler(looper, this)
        }

        if (headsetHookReceiver == null) {
            headsetHookReceiver = AudioHeadsetHookReceiver(context, headsetHookHandler!!)
        }

        headsetHookReceiver!!.register()
    }

    fun unregister() {
        audioManager.unregisterMediaButtonEventReceiver(componentName)

        // Clears a pending count evaluation so that a press made before unregister cannot fire
        // later.
        headsetHookHandler?.removeCallbacksAndMessages(null)

        headsetHookReceiver?.unregister()
    }

    override fun handleMessage(msg: Message): Boolean {
        handleHeadsetHookEvent()
        return true
    }

    private fun handleHeadsetHookEvent() {
        headsetHookHandler?.removeCallbacks(headsetHookRunnable)
        val eventTime = System.currentTimeMillis()
        // Example with a 300 ms timeout: presses at 0, 200 and 450 ms give counts 1, 2 and 3,
        // because each gap is measured from the previous press. A gap longer than the timeout
        // resets the count to 1.
        if (eventTime - lastHeadsetHookTime <= doubleTapTimeout) {
            clickHeadsetHookCount++
        } else {
            clickHeadsetHookCount = 1
        }
        // Reposting on every press means the evaluation runs one timeout after the last press, not
        // the first.
        headsetHookHandler?.postDelayed(headsetHookRunnable, doubleTapTimeout)
        lastHeadsetHookTime = eventTime
    }

    private fun onHeadsetHook() {
        // Counts above three do nothing. Each action is posted only while AudioPlayback reports
        // running and has a context.
        when (clickHeadsetHookCount) {
            1 -> if (AudioPlayback.isRunning) {
                AudioPlayback.get().context?.let { context ->
                    AudioActionDispatcher.postPlayPause(context)
                }
            }
            2 -> if (AudioPlayback.isRunning) {
                AudioPlayback.get().context?.let { context ->
                    AudioActionDispatcher.postNext(context)
                }
            }
            3 -> if (AudioPlayback.isRunning) {
                AudioPlayback.get().context?.let { context ->
                    AudioActionDispatcher.postPrev(context)
                }
            }
        }
        // Reset so the next series of presses starts from zero.
        clickHeadsetHookCount = 0
    }
}
