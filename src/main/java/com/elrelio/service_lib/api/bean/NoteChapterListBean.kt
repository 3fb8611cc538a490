/*
 * Provides a chapter row for an expandable list whose children are the flattened notes built by
 * NoteChapter.toBean, keeping the chapter's id, title and count.
 */
package com.elrelio.service_lib.api.bean

import com.chad.library.adapter.base.entity.AbstractExpandableItem
import com.chad.library.adapter.base.entity.MultiItemEntity

data class NoteChapterListBean(
    val chapterId: Int,
    val chapterTitle: String,
    val count: Int,
    val noteBeanList: MutableList<NoteListBean>,
) : AbstractExpandableItem<NoteListBean>(), MultiItemEntity {
    override fun getItemType(): Int = 18

    override fun getLevel(): Int = 0

    override fun getSubItem(position: Int): NoteListBean = noteBeanList[position]

    /**
     * Returns the list itself, so changes made to it show in the expanded items.
     */
    override fun getSubItems(): MutableList<NoteListBean> {
        return noteBeanList ?: arrayListOf()
    }

}
