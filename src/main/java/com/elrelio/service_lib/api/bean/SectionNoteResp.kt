/*
 * Holds one section's notes with its id, title and duration value.
 */
package com.elrelio.service_lib.api.bean

data class SectionNoteResp(
    var noteList: List<SectionNote>,
    val sectionId: Int,
    val sectionTitle: String,
    val timeLong: Int
)
