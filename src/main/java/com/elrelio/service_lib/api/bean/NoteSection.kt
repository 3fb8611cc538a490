/*
 * Groups notes under a section and chapter as list row type 19, and can be built from a single
 * NoteBean.
 */
package com.elrelio.service_lib.api.bean

import com.chad.library.adapter.base.entity.MultiItemEntity

data class NoteSection(
    val noteList: MutableList<Note>,
    val sectionId: Int,
    var chapterId: Int,
    val sectionTitle: String,
    var chapterTitle: String?,
    val timeLong: Int
) : MultiItemEntity {
    companion object {
        /**
         * The new section's list starts with only the Note made from this bean, so later notes
         * must be appended to it; timeLong comes from sectionTimeLong.
         */
        fun from(noteBean: NoteBean): NoteSection {
            return with(noteBean) {
                NoteSection(
                    mutableListOf(Note.from(this)),
                    sectionId,
                    chapterId,
                    sectionTitle,
                    chapterTitle,
                    sectionTimeLong
                )
            }
        }
    }

    /**
     * Returns 19 rather than NoteListBean's 3, so the adapter can lay out section rows apart from
     * note rows.
     */
    override fun getItemType(): Int {
        return 19
    }
}
