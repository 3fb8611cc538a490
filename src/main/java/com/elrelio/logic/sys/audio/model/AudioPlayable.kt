/*
 * Describes one playable audio item: display text, cover, saved seek fraction, and an
 * asynchronously delivered play URL.
 */
package com.elrelio.logic.sys.audio.model

interface AudioPlayable {
    fun getId(): String
    fun getTitle(): String
    fun getSubtitle(): String
    fun getCover(): String
    fun getUrl(): String
    fun getSeekPercent(): Float
    fun getPlayUrl(callback: (url: String) -> Unit)
}
