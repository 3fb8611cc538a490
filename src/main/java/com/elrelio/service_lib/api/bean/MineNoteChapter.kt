/*
 * Groups a chapter's id, title and note count with its list of MineNoteSection entries.
 */
package com.elrelio.service_lib.api.bean

data class MineNoteChapter (
    val chapterId: Int,
    val chapterNoteCount: Int,
    val chapterTitle: String,
    val sectionList: List<MineNoteSection>
)
