/*
 * Adapts a course Section into an AudioPlayable. create copies the section's id, audio URL and
 * titles into the constructor and then attaches the section itself. seekPercent reads the play
 * proportion from that section. getPlayUrl sends the stored url to the API and returns the
 * resolved playback address through a callback.
 */
package com.elrelio.logic.sys.courseaudio

import com.elrelio.logic.sys.audio.model.AudioPlayable
import com.elrelio.logic.sys.http.HttpRequest
import com.elrelio.logic.sys.sync.playProportion
import com.elrelio.service_lib.api.bean.Section
import com.elrelio.service_lib.client.ApiClient

data class CourseAudioPlayable(private val httpRequest: HttpRequest,
                               override val id: String,
                               override val url: String,
                               override val title: String?,
                               override val subtitle: String,
                               override val cover: String) : AudioPlayable {
    override val seekPercent: Float
        get() = section.playProportion


    /**
     * Declared outside the constructor, so it is left out of the data class's equals and copy.
     * Reading seekPercent before it is set throws; create always sets it.
     */
    lateinit var section: Section


    override fun getPlayUrl(callback: (String?) -> Unit) {
        httpRequest.request({
            ApiClient.retrofit().playAudio(url)
        }, {
            onSuccess = { callback.invoke(it.data) }
            // A failed request reports null, so callers must handle a missing URL.
            onError = { callback.invoke(null) }
        })
    }

    companion object {
        fun create(httpRequest: HttpRequest, section: Section, courseCover: String): CourseAudioPlayable {
            return CourseAudioPlayable(httpRequest,
                    section.id.toString(),
                    section.audioUrl ?: "",
                    section.courseTitle,
                    section.title,
                    courseCover)
                    .apply {
                        this.section = section
                    }
        }
    }
}
