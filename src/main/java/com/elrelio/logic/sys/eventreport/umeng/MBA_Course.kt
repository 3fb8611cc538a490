/*
 * Builds the course browsing and lesson play events for EventTrack. Browsing events join the
 * course id, title and subject with purchase and price details taken from the course's Sku by
 * fetchSkuInfo. Lesson play events share one key set across recorded, live and downloaded lessons.
 * Each method sets lesson_type, subject and from_module for its own entry point, and enroll_status
 * comes from the lesson's isBuy flag.
 */
package com.elrelio.logic.sys.eventreport.umeng

import com.elrelio.logic.database_lib.SectionModel
import com.elrelio.logic.sys.eventreport.EventTrack
import com.elrelio.service_lib.api.bean.CourseDetail
import com.elrelio.service_lib.api.bean.LiveSection
import com.elrelio.service_lib.api.bean.PackageCourseDetail
import com.elrelio.service_lib.api.bean.Section
import com.elrelio.service_lib.api.bean.Sku

object MBA_Course {


    /**
     * 浏览课程,打包课程
     */
    fun reportPackageBrowsing(detail: PackageCourseDetail) {
        // Package courses span subjects, so subject is always sent empty.
        val map = mutableMapOf<String, Any?>(
            "business_type" to "打包课",
            "course_id" to detail.id,
            "course_name" to detail.title,
            "subject" to ""
        )
        // SKU keys are added after the course keys, so their names must not collide.
        map.putAll(fetchSkuInfo(detail.sku))
        EventTrack.report("course_browsing", map)
    }

    /**
     * 浏览课程,单科课
     */
    fun reportCourseBrowsing(detail: CourseDetail) {
        // A course without a Sku sends no browsing event at all.
        detail.sku ?: return
        val map = mutableMapOf<String, Any?>(
            "business_type" to "单科",
            "course_id" to detail.id,
            "course_name" to detail.title,
            "subject" to parseSubjectId("${detail.courseType}")
        )

        // The non-null assertion relies on the check at the top of this method.
        map.putAll(fetchSkuInfo(detail.sku!!))
        EventTrack.report("course_browsing", map)
    }

    /**
     * 观看课节,录播
     */
    fun reportWatchLesson(playSection: Section, pageName: String) {
        val map = mutableMapOf<String, Any?>(
            "lesson_type" to "录播",
            "course_name" to playSection.courseTitle,
            "course_id" to playSection.courseId,
            "enroll_status" to if (playSection.isBuy) "报名" else "未报名",
            "lesson_id" to playSection.id,
            "lesson_name" to playSection.title,
            "subject" to playSection.subjectName,
            "from_module" to  pageName
        )
        EventTrack.report("lesson_play", map)
    }

    /**
     * 观看课节_课程介绍,录播
     */
    fun reportWatchCourseIntro(playSection: Section) {
        val map = mutableMapOf<String, Any?>(
            "lesson_type" to "录播",
            "course_name" to playSection.courseTitle,
            "course_id" to playSection.courseId,
            "enroll_status" to if (playSection.isBuy) "报名" else "未报名",
            "lesson_id" to playSection.id,
            "lesson_name" to playSection.title,
            "subject" to playSection.subjectName,
            "from_module" to "商品介绍页"
        )
        EventTrack.report("lesson_play", map)
    }

    /**
     * 观看打包课课节_课程介绍,录播
     */
    fun reportWatchPackCourseIntro(playSection: Section) {
        val map = mutableMapOf<String, Any?>(
            "lesson_type" to "录播",
            "course_name" to playSection.courseTitle,
            "course_id" to playSection.courseId,
            "enroll_status" to if (playSection.isBuy) "报名" else "未报名",
            "lesson_id" to playSection.id,
            "lesson_name" to playSection.title,
            "subject" to "",
            "from_module" to "商品介绍页"
        )
        EventTrack.report("lesson_play", map)
    }

    /**
     * 观看课节,直播
     */
    fun reportWatchLive(playSection: LiveSection?, sourceFrom: String) {
        // A null live section drops the event.
        playSection ?: return
        val map = mutableMapOf<String, Any?>(
            "lesson_type" to "直播",
            "course_name" to playSection.courseTitle,
            "course_id" to playSection.courseId,
            "enroll_status" to if (playSection.isBuy) "报名" else "未报名",
            "lesson_id" to playSection.id,
            "lesson_name" to playSection.title,
            "subject" to playSection.subjectName,
            "from_module" to sourceFrom
        )
        EventTrack.report("lesson_play", map)
    }

    /**
     * 观看课节,录播
     */
    fun reportWatchLocalVod(model: SectionModel) {
        // Downloaded lessons are always reported as recorded, with an empty subject and "我的下载" as
        // the source module.
        val map = mutableMapOf<String, Any?>(
            "lesson_type" to "录播",
            "course_name" to model.courseName,
            "course_id" to model.courseId,
            "enroll_status" to if (model.isBuy) "报名" else "未报名",
            "lesson_id" to model.id,
            "lesson_name" to model.title,
            "subject" to "",
            "from_module" to "我的下载"
        )
        EventTrack.report("lesson_play", map)
    }

    private fun fetchSkuInfo(sku: Sku): MutableMap<String, Any> {
        return mutableMapOf(
            "purchase_status" to if (sku.hasBuy) "已购买" else "未购买",
            "product_id" to sku.id,
            "product_name" to sku.skuName,
            "price_range" to PaymentType.value(sku.salePrice / 100f).priceName
        )
    }

    // 课程类型编号转科目名称
    private fun parseSubjectId(subjectId: String): String {
        // Only codes "1" to "6" have a subject; any other text gives an empty string.
        return when (subjectId) {
            "1" -> "逻辑"
            "2" -> "数学"
            "3" -> "英语"
            "4" -> "写作"
            "5" -> "面试"
            "6" -> "综合"
            else -> ""
        }
    }

}
