/*
 * Carries a boolean flage with a noteSectionId.
 */
package com.elrelio.service_lib.api.bean

data class NoteUserSignSoResp(
    val flage: Boolean,
    val noteSectionId: Int
)
