/*
 * Lists the player lifecycle states and groups them. canPlay covers states where a loaded source
 * can start without being prepared again, isPlaying covers PLAYING alone, isRunning covers
 * everything between creation and release, and isError covers ERROR alone.
 */
package com.elrelio.logic.sys.audio

enum class AudioState {

    UNCREATED,
    IDLE,
    INITIALIZED,
    PREPARING,
    PREPARED,
    PLAYING,
    PAUSED,
    COMPLETED,
    STOPPED,
    ERROR,
    RELEASED;

    /**
     * 是否是能播放状态
     */
    fun canPlay(): Boolean {
        return when (this) {
            PREPARED -> true
            PLAYING -> true
            PAUSED -> true
            COMPLETED -> true
            else -> false
        }
    }

    fun isPlaying(): Boolean {
        return when (this) {
            PLAYING -> true
            else -> false
        }
    }

    fun isRunning(): Boolean {
        return when (this) {
            UNCREATED -> false
            RELEASED -> false
            else -> true
        }
    }

    fun isError(): Boolean {
        return when (this) {
            ERROR -> true
            else -> false
        }
    }

}
