/*
 * Describes one note with a mutable isSign flag and its showTime held as a Long.
 */
package com.elrelio.service_lib.api.bean

data class CorrelationNote(
    val content: String,
    val fileId: String,
    val id: Int,
    val isRecentTag: Boolean,
    var isSign: Boolean,
    val noteSectionId: Int,
    val showTime: Long,
    val title: String
)
