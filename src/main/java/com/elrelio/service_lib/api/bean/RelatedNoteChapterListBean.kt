/*
 * Holds a chapter whose notes are already flattened into rows, as RelatedNoteChapter.toBean builds
 * it, and exposes those rows as its expandable children with the same item type and level as
 * RelatedNoteChapter.
 */
package com.elrelio.service_lib.api.bean

import com.chad.library.adapter.base.entity.AbstractExpandableItem
import com.chad.library.adapter.base.entity.MultiItemEntity

/**
"chapterId": "节ID",
"chapterTitle": "名字",
 */
data class RelatedNoteChapterListBean(
    val chapterCount: Int? = 0,
    val chapterId: Int? = 0,
    val chapterTitle: String? = "",
    val noteList: List<RelatedNoteListBean>,
) : AbstractExpandableItem<RelatedNoteListBean>(), MultiItemEntity {
    override fun getSubItem(position: Int): RelatedNoteListBean {
        return noteList[position]
    }

    override fun getSubItems(): List<RelatedNoteListBean> = noteList ?: mutableListOf()

    override fun getItemType(): Int {
        return 18
    }

    override fun getLevel(): Int {
        return 0
    }
}
