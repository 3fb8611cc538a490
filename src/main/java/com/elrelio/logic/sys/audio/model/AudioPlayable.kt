/*
 * Describes one playable audio item: display text, cover, saved seek fraction, and an
 * asynchronously delivered play URL.
 */
package com.elrelio.logic.sys.audio.model

interface AudioPlayable {
    val id: String
    val title: String?
    val subtitle: String
    val cover: String
    val url: String
    val seekPercent: Float

    /**
     * A null or empty url means the address could not be had.
     */
    fun getPlayUrl(callback: (url: String?) -> Unit)
}
