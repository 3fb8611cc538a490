/*
 * Defines the closed set of audio playback events that travel from the dispatcher to the receiver
 * as broadcast intents. Each subclass's qualified name serves as its intent action, and the
 * companion constants are the extra keys both sides share. Renaming a subclass or changing a key
 * string therefore changes what is sent and what is matched at the same time.
 */
package com.elrelio.logic.sys.audio.event

/**
 * Events without data are singletons, so the receiver hands out the same instance every time;
 * events with a payload are built anew for each broadcast.
 */
sealed class AudioEvent {
    object OnPlayable : AudioEvent()

    object OnPlayNone : AudioEvent()

    object OnIdle : AudioEvent()

    object OnInitialized : AudioEvent()

    object OnPreparing : AudioEvent()

    class OnPrepared(val duration: Long) : AudioEvent() {
        companion object {
            const val DURATION = "DURATION"
        }
    }

    object OnStart : AudioEvent()

    class OnProgress(
        val position: Long,
        val duration: Long
    ) : AudioEvent() {
        companion object {
            const val POSITION = "POSITION"
            const val DURATION = "DURATION"
        }
    }

    class OnBuffering(val percent: Float) : AudioEvent() {
        companion object {
            const val PERCENT = "PERCENT"
        }
    }

    class OnLoading(val isLoading: Boolean) : AudioEvent() {
        companion object {
            const val IS_LOADING = "IS_LOADING"
        }
    }

    object OnPause : AudioEvent()

    object OnCompletion : AudioEvent()

    object OnStop : AudioEvent()

    object OnError : AudioEvent()

    class OnRelease(
        val isPlaying: Boolean
    ) : AudioEvent() {
        companion object {
            const val IS_PLAYING = "IS_PLAYING"
        }
    }

    class OnVolumeChange(
        val currPercent: Float,
        val curr: Int,
        val max: Int
    ) : AudioEvent() {
        companion object {
            /**
             * The key strings differ from the constant names, and only the string value travels
             * inside the intent.
             */
            const val CURR_PERCENT = "CURR_VOLUME_PERCENT"
            const val CURR = "CURR_VOLUME"
            const val MAX = "MAX_VOLUME"
        }
    }

    class OnSpeedChange(val speed: Float) : AudioEvent() {
        companion object {
            const val SPEED = "SPEED"
        }
    }

    object OnNetStateChange : AudioEvent()
}
