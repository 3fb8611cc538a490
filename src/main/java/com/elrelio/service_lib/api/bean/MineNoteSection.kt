/*
 * Groups a section's Note list with its id, title, note count and timeLong value.
 */
package com.elrelio.service_lib.api.bean

data class MineNoteSection (
    val noteList: List<Note>,
    val sectionId: Int,
    val sectionNoteCount: Int,
    val sectionTitle: String,
    val timeLong: Int
)
