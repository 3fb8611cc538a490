/*
 * Holds one related-note row for a multi-type list adapter, together with its owning section and a
 * position value; toRelatedNote copies the row's own fields into a RelatedNote.
 */
package com.elrelio.service_lib.api.bean

import com.chad.library.adapter.base.entity.MultiItemEntity

data class RelatedNoteListBean(
    val content: String? = "",
    val fileId: String? = "",
    val id: Int? = 0,
    var isRecentTag: Boolean? = false,
    var isSign: Boolean? = false,
    val showTime: Long? = 0,
    val subject: Int? = 0,
    val timeLong: Long? = 0,
    val title: String? = "",
    val videoId: Long? = 0,
    val noteSectionId: Int? = 0,
    //跳转的路由
    var routeUrl: String?,
    var relatedNoteSection: RelatedNoteSection,
    var positionType: Position = Position.NORMAL
) : MultiItemEntity {

    /**
     * Arguments are passed by position, so their order must match RelatedNote's constructor;
     * relatedNoteSection and positionType are not copied.
     */
    fun toRelatedNote(): RelatedNote = RelatedNote(
        content, fileId,
        id, isRecentTag, isSign, showTime, subject, timeLong,
        title, videoId, noteSectionId, routeUrl
    )

    /**
     * A fixed 3 lets the adapter pick this row's layout.
     */
    override fun getItemType(): Int
        = 3

    enum class Position {
        FIRST, NORMAL, LAST, SINGLE
    }
}
