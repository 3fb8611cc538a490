/*
 * Defines the playback and volume commands as a sealed hierarchy, so a when over AudioAction can
 * cover every case. Commands without arguments are singleton objects. Commands with arguments are
 * data classes whose companion constants name the intent extra keys that AudioActionDispatcher
 * uses to carry the argument in a broadcast.
 */
package com.elrelio.logic.sys.audio.action

sealed class AudioAction {
    object Close : AudioAction()

    object PlayPause : AudioAction()

    /**
     * onlyIfNeedResume defaults to false, making a plain Play unconditional.
     */
    data class Play(
        val onlyIfNeedResume: Boolean = false
    ) : AudioAction() {
        companion object {
            const val ONLY_IF_NEED_RESUME = "PLAY_ONLY_IF_NEED_RESUME"
        }
    }

    /**
     * needResume marks a pause that a later Play with onlyIfNeedResume may undo.
     */
    data class Pause(
        val needResume: Boolean = false
    ) : AudioAction() {
        companion object {
            const val NEED_RESUME = "PAUSE_NEED_RESUME"
        }
    }

    object Stop : AudioAction()

    data class SeekToPercent(
        val percent: Float = 0f
    ) : AudioAction() {
        companion object {
            const val PERCENT = "SEEK_TO_PERCENT"
        }
    }

    data class SeekToPosition(
        val position: Long
    ) : AudioAction() {
        companion object {
            const val POSITION = "SEEK_TO_POSITION"
        }
    }

    object Next : AudioAction()

    object Prev : AudioAction()

    data class Skip(
        val id: String
    ) : AudioAction() {
        companion object {
            const val ID = "SKIP_ID"
        }
    }

    object VolumeUp : AudioAction()

    object VolumeDown : AudioAction()

    data class VolumeTo(
        val percent: Float
    ) : AudioAction() {
        companion object {
            const val PERCENT = "VOLUME_TO_PERCENT"
        }
    }

    data class Speed(
        val speed: Float
    ) : AudioAction() {
        companion object {
            const val SPEED = "SPEED"
        }
    }
}
