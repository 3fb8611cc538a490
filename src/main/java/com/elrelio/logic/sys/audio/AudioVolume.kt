/*
 * Reads and sets the music stream volume through the system AudioManager, and owns a receiver that
 * reports volume changes. The getters fall back to 0 when AudioManager throws, and the setters
 * clamp the requested value into the range 0 to max before applying it with the system volume UI
 * shown. Change reports start only after register and stop after unregister.
 */
package com.elrelio.logic.sys.audio

import android.content.Context
import android.media.AudioManager
import com.elrelio.logic.sys.utils.printErrorLog

class AudioVolume constructor(context: Context) {
    private val audioManager = context.getSystemService(Context.AUDIO_SERVICE) as AudioManager
    /**
     * The receiver keeps this instance so it can read the current volume whenever a change
     * broadcast arrives.
     */
    private val audioVolumeReceiver = AudioVolumeReceiver(context, this)

    fun register() {
        audioVolumeReceiver.register()
    }

    fun unregister() {
        audioVolumeReceiver.unregister()
    }

    fun getMaxVolume(): Int {
        return try {
            audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC)
        } catch (e: Exception) {
            e.printErrorLog()
            0
        }
    }

    fun getCurrVolume(): Int {
        return try {
            audioManager.getStreamVolume(AudioManager.STREAM_MUSIC)
        } catch (e: Exception) {
            e.printErrorLog()
            0
        }
    }

    fun getCurrVolumePercent(): Float {
        val max = getMaxVolume()
        // A max of 0, including a failed read, returns 0 instead of dividing by zero.
        if (max <= 0) {
            return 0f
        }
        val curr = getCurrVolume()

        // With a current level of 7 and a max of 15, this returns about 0.47.
        return curr.toFloat() / max
    }

    fun volumeUp() {
        volumeTo(getCurrVolume() + 1)
    }

    fun volumeDown() {
        volumeTo(getCurrVolume() - 1)
    }

    /**
     * Out-of-range requests are clamped: 20 with a max of 15 becomes 15, and -1 becomes 0.
     */
    fun volumeTo(volume: Int) {
        var i = volume
        if (i < 0) {
            i = 0
        } else if (i > getMaxVolume()) {
            i = getMaxVolume()
        }
        try {
            audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, i, AudioManager.FLAG_SHOW_UI)
        } catch (e: Exception) {
            printErrorLog("AudioPlayer volumeTo " + e.message)
        }
    }

    fun volumePercent(percent: Float) {
        var f = percent
        if (f < 0f) {
            f = 0f
        } else if (f > 1f) {
            f = 1f
        }
        // The product is truncated, so 0.5 of a max of 15 gives 7.5, which becomes level 7.
        volumeTo((getMaxVolume() * f).toInt())
    }
}
