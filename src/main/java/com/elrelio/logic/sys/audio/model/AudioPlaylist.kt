/*
 * Moves through a list of playables by next, previous or id, and releases it.
 */
package com.elrelio.logic.sys.audio.model

interface AudioPlaylist {
    fun currPlayable(): AudioPlayable?
    fun nextPlayable(fromUser: Boolean): Boolean
    fun skipPlayable(playableId: String?): Boolean
    fun prevPlayable(fromUser: Boolean): Boolean
    fun recycle()
}
