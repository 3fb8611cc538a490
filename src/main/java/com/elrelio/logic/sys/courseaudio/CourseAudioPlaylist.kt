/*
 * The course audio playlist: the sections that have an audio address, as CourseAudioPlayables
 * sharing one HttpRequest, and the index of the one playing now. Moving past either end is
 * refused; recycle cancels the address requests still running.
 */
package com.elrelio.logic.sys.courseaudio

import com.elrelio.logic.sys.audio.model.AudioPlayable
import com.elrelio.logic.sys.audio.model.AudioPlaylist
import com.elrelio.logic.sys.http.HttpRequest
import com.elrelio.service_lib.api.bean.Section

class CourseAudioPlaylist private constructor(
    private val httpRequest: HttpRequest,
    val playlist: List<CourseAudioPlayable>
) : AudioPlaylist {

    var currPlayIndex = 0

    override fun currPlayable(): AudioPlayable? = playlist.getOrNull(currPlayIndex)

    override fun nextPlayable(fromUser: Boolean): Boolean {
        if (currPlayIndex + 1 >= playlist.size) return false
        currPlayIndex++
        return true
    }

    override fun prevPlayable(fromUser: Boolean): Boolean {
        if (currPlayIndex <= 0 || playlist.isEmpty()) return false
        currPlayIndex--
        return true
    }

    override fun skipPlayable(playableId: String?): Boolean {
        val index = playlist.indexOfFirst { it.id == playableId }
        if (index < 0) return false
        currPlayIndex = index
        return true
    }

    override fun recycle() {
        httpRequest.destroy()
    }

    companion object {
        fun create(sections: List<Section>, cover: String): CourseAudioPlaylist {
            val httpRequest = HttpRequest.create()
            return CourseAudioPlaylist(
                httpRequest,
                sections.filter { !it.audioUrl.isNullOrEmpty() }
                    .map { CourseAudioPlayable.create(httpRequest, it, cover) }
            )
        }
    }
}
