/*
 * Groups notes by chapter into a top-level, expandable row whose children are sections. from
 * starts a chapter from a single note with a count of 1. toBean flattens every section's notes
 * into one list for NoteChapterListBean and marks where each note sits within its section.
 */
package com.elrelio.service_lib.api.bean

import com.chad.library.adapter.base.entity.AbstractExpandableItem
import com.chad.library.adapter.base.entity.MultiItemEntity

data class NoteChapter(
    val chapterId: Int,
    val chapterTitle: String,
    val count: Int,
    val sectionList: MutableList<NoteSection>,
) : AbstractExpandableItem<NoteSection>(), MultiItemEntity {
    override fun getItemType(): Int = 18

    override fun getLevel(): Int = 0

    override fun getSubItem(position: Int): NoteSection = sectionList[position]

    override fun getSubItems(): MutableList<NoteSection>  = sectionList

    companion object {
        /**
         * The chapter starts with one section built from this same note and a count of 1.
         */
        fun from(noteBean: NoteBean): NoteChapter {
            return NoteChapter(
                chapterId = noteBean.chapterId,
                chapterTitle = noteBean.chapterTitle,
                count = 1,
                sectionList = mutableListOf(NoteSection.from(noteBean))
            )
        }
    }

    fun toBean(): NoteChapterListBean {
        val noteBeanList = arrayListOf<NoteListBean>()
        sectionList?.let {
            for (section in it) {
                noteBeanList.addAll(section.noteList.mapIndexed { index, note ->
                    note.toNoteListBean(section).apply {
                        // Position is counted within each section. A section of three notes gives
                        // FIRST, NORMAL, LAST, and a section of one note gives SINGLE.
                        positionType = if (index == 0) {
                            if (section.noteList.lastIndex == 0) NoteListBean.Position.SINGLE else NoteListBean.Position.FIRST
                        } else if (index == section.noteList.lastIndex) {
                            NoteListBean.Position.LAST
                        } else NoteListBean.Position.NORMAL
                    }
                })
            }
        }
        return NoteChapterListBean(chapterId, chapterTitle, count, noteBeanList)
    }
}
