/*
 * Models a chapter of related notes as a top-level expandable-list node whose children are its
 * sections. toBean flattens the notes of every section into one list, tags each note with its
 * section and its place within that section, and wraps them in a RelatedNoteChapterListBean that
 * keeps the chapter's count, id and title.
 */
package com.elrelio.service_lib.api.bean

import com.chad.library.adapter.base.entity.AbstractExpandableItem
import com.chad.library.adapter.base.entity.MultiItemEntity

/**
"chapterId": "节ID",
"chapterTitle": "名字",
"sectionList": [List<模块>]
 */
data class RelatedNoteChapter(
    val chapterCount: Int? = 0,
    val chapterId: Int? = 0,
    val chapterTitle: String? = "",
    val sectionList: List<RelatedNoteSection>?,
) : AbstractExpandableItem<RelatedNoteSection>(), MultiItemEntity {
    /**
     * Returns null when sectionList is null; an out-of-range position throws.
     */
    override fun getSubItem(position: Int): RelatedNoteSection? {
        return sectionList?.get(position)
    }

    /**
     * 转javabean
     */
    fun toBean(): RelatedNoteChapterListBean {
        val mutableListOf = mutableListOf<RelatedNoteListBean>()
        sectionList?.forEach {
            // Positions are counted per section, so each section's notes start again at FIRST; a
            // section with a null or empty noteList adds nothing.
            it.noteList?.mapIndexed { index, relatedNote ->
                val listBean = relatedNote.toRelatedNoteBean(it)
                listBean.positionType =
                    when (index) {
                        // Index 0 is tested first, so a one-note section becomes SINGLE rather
                        // than LAST; three notes give FIRST, NORMAL, LAST.
                        0 -> {
                            // 首位
                            if (it.noteList.lastIndex == 0) RelatedNoteListBean.Position.SINGLE else
                            RelatedNoteListBean.Position.FIRST
                        }
                        it.noteList.lastIndex -> {
                            // 末位
                            RelatedNoteListBean.Position.LAST
                        }
                        else -> {
                            RelatedNoteListBean.Position.NORMAL
                        }
                    }
                listBean
            }?.let { mutableListOf.addAll(it) }
        }
        return RelatedNoteChapterListBean(
            chapterCount,
            chapterId,
            chapterTitle,
            mutableListOf)
    }

    override fun getSubItems(): List<RelatedNoteSection> = sectionList ?: mutableListOf()

    override fun getItemType(): Int {
        return 18
    }

    override fun getLevel(): Int {
        return 0
    }
}
