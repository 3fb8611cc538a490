/*
 * Carries a mutable chapter list and a lastChapterId integer.
 */
package com.elrelio.service_lib.api.bean

data class NoteResp(
    val chapterList: MutableList<NoteChapter>,
    val lastChapterId: Int
)
