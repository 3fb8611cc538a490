/*
 * Holds one handout tied to a course, chapter, section and video, and passes between Android
 * components through the Parcelable code that @Parcelize generates. The title fields and the
 * userSign and isCurrent flags are mutable, so callers can set them after the object is built.
 */
package com.elrelio.service_lib.api.bean

import android.os.Parcelable
import kotlinx.parcelize.Parcelize

/**
 * 讲义
 * @param courseId 课程id
 * @param sectionId 小节id
 * @param chapterId 章节id
 * @param id 讲义id
 * @param handoutTitle 讲义标题
 * @param handoutContent 讲义内容
 * @param jumpTime 小节讲义跳转时间节点
 * @param videoId 视频id
 * @param userSign 用户是否已签到
 * @param isCurrent 是否为当前显示
 * @param noteSectionId 笔记对应的小节id
 *
 */
@Parcelize
data class HandoutsModel(
    val courseId: Int = 0,
    val chapterId: Int = 0,
    val id: Int = 0,
    val handoutTitle: String = "",
    val handoutContent: String = "",
    val jumpTime: Int = 0,
    val sectionId: Long = 0,
    val videoId: Long = 0,
    var userSign: Boolean = false,
    var isCurrent: Boolean = false,
    val noteSectionId: Int = 0,
    val fileId: String = "",
    var courseTitle: String = "",
    var chapterTitle: String = "",
    var sectionTitle: String = ""
) : Parcelable {

    /**
     * 是否有笔记
     */
    fun hasMbaNote(): Boolean {
        // Zero, the default, and any negative id both count as having no note.
        return noteSectionId > 0
    }
}
