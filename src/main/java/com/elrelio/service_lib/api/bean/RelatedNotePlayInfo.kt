/*
 * Pairs a note with its section as one value-compared object.
 */
package com.elrelio.service_lib.api.bean

data class RelatedNotePlayInfo(
    val noteSection: RelatedNoteSection,
    val note: RelatedNote

) {

}
