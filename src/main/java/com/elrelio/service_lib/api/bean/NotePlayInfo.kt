/*
 * Pairs one Note with a NoteSection in a single value.
 */
package com.elrelio.service_lib.api.bean

data class NotePlayInfo(
    val noteSection: NoteSection,
    val note: Note
)
