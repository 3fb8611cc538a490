/*
 * Carries one related note and turns it into a list-row bean. toRelatedNoteBean copies every field
 * unchanged and attaches the owning section, so each flattened row still knows which
 * RelatedNoteSection it came from.
 */
package com.elrelio.service_lib.api.bean

data class RelatedNote(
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
    var routeUrl:String?
) {
    /**
     * Called once per note while a chapter is flattened; positionType is not passed here, and
     * RelatedNoteChapter.toBean assigns it afterwards.
     */
    fun toRelatedNoteBean(relatedNoteSection: RelatedNoteSection): RelatedNoteListBean {
        return RelatedNoteListBean(
            content = content,
            fileId = fileId,
            id = id,
            isRecentTag = isRecentTag,
            isSign = isSign,
            showTime = showTime,
            subject = subject,
            timeLong = timeLong,
            title = title,
            videoId = videoId,
            noteSectionId = noteSectionId,
            routeUrl = routeUrl,
            relatedNoteSection = relatedNoteSection
        )
    }
}
