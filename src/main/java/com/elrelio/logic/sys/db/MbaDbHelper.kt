/*
 * Builds database model objects from API beans for course types, courses, chapters and sections,
 * and keeps an in-memory list of course models that lookups by id read from. For sections, a
 * requested video quality of 540, 720 or 1080 is checked against the video info sizes and stepped
 * down until an available one is found, and the stored file size follows the chosen quality.
 */
package com.elrelio.logic.sys.db

import com.elrelio.logic.database_lib.CourseIndexModel
import com.elrelio.logic.database_lib.CourseModel
import com.elrelio.logic.database_lib.CourseTypeModel
import com.elrelio.logic.database_lib.SectionModel
import com.elrelio.logic.database_lib.coroutine.sqlExecute
import com.elrelio.logic.sys.ProjectController
import com.elrelio.logic.sys.utils.serverTime
import com.elrelio.service_lib.api.bean.CourseChapter
import com.elrelio.service_lib.api.bean.CourseDetail
import com.elrelio.service_lib.api.bean.CourseIndex
import com.elrelio.service_lib.api.bean.CourseType
import com.elrelio.service_lib.api.bean.Section
import com.elrelio.service_lib.api.bean.VideoInfo

object MbaDbHelper {
    /**
     * Entries are only ever appended: by createCourseModel, which skips a model equal to one
     * already present, and by findCourseModel's database load.
     */
    private var courseModels = arrayListOf<CourseModel>()

    /**
     * @param courseType 课程详情
     * @return CourseTypeModel 数据库创建
     */
    fun createCourseTypeModel(courseType: CourseType): CourseTypeModel {
        return CourseTypeModel(courseType.id, courseType.name, courseType.majorFlag)
    }

    /**
     * @param courseDetail 课程详情
     * @return CourseModel 数据库创建
     */
    fun createCourseModel(courseDetail: CourseDetail): CourseModel {
        return CourseModel(
            courseDetail.id,
            courseDetail.imgV51410,
            courseDetail.title,
            courseDetail.type,
            courseDetail.courseType,
            courseDetail.subtitle,
            hasPaid = courseDetail.hasPaid(),
            majorFlag = courseDetail.majorFlag
        ).apply {
            if (!courseModels.contains(this)) {
                courseModels.add(this)
            }
        }
    }

    /**
     * @param courseId 课程id
     * @return CourseModel
     */
    suspend fun findCourseModel(courseId: String): CourseModel? {
        //之前没有缓存则全部拿一下
        if (courseModels.isEmpty()) {
            // The database is read only while the cache is empty, so once any course is cached,
            // lookups see only cached entries; a null result leaves the cache empty for the next
            // call.
            val courses = sqlExecute { cMbaDao.queryCourse(ProjectController.fetchProjectValue()) }
            courses?.run {
                courseModels.addAll(this)
            }
        }
        courseModels.forEach {
            // Compares the id as a string and returns the first match, or null when none matches.
            if (it.id.toString() == courseId)
                return it
        }
        return null
    }

    /**
     * @param courseIndex 课程目录
     * @return CourseIndexModel ? 数据库创建
     */
    fun createCourseIndexModel(courseIndex: CourseIndex): CourseIndexModel {
        return CourseIndexModel(courseIndex.id, courseIndex.courseId, courseIndex.title, courseIndex.sortFlag)
    }

    /**
     * @param courseChapter 课程目录
     * @return CourseIndexModel ? 数据库创建
     */
    fun createCourseChapterModel(courseChapter: CourseChapter): CourseIndexModel {
        return CourseIndexModel(courseChapter.id, courseChapter.courseId, courseChapter.title, courseChapter.sortFlag)
    }

    /**
     * @param section 课时
     * @return SectionModel 数据库创建
     */
    fun createSectionModel(section: Section, quality: Int): SectionModel {
        // 540 survives only when the requested quality is none of 540, 720 or 1080; the main video
        // and the head video resolve independently.
        var videoSize = 540
        videoSize = adjustVideoQuality(videoSize, section.videoInfo,quality)
        var headVideoSize = 540
        headVideoSize = adjustVideoQuality(headVideoSize,section.headVideoInfo,quality)
        // An unavailable quality resolves to -1, which adjustFileSize turns into 0; missing text
        // fields become empty strings.
        return SectionModel(
            section.id,
            section.chapterId,
            section.isBuy,
            section.courseId,
            section.title,
            section.courseTitle ?: "",
            2,
            videoSize,
            headVideoSize,
            section.videoInfo?.timeLongName ?: "",
            serverTime(),
            section.videoInfo?.timeLong ?: 0,
            0,
            section.videoRecord?.isFinish ?: false,
            section.videoInfo?.fileId ?: "",
            section.headVideoInfo?.fileId ?: "",
            fileLength = adjustFileSize(section.videoInfo,videoSize),
            subFileLength = adjustFileSize(section.headVideoInfo,headVideoSize),
            srtUrl = section.liveMsgFile ?: "",
            vvtUrl = section.subtitleFile ?: "",
            vvtColor = section.subtitleColor ?: "",
            isOpenVvt = section.subtitleFlag, sortFlag = section.sortFlag
        )
    }

    /**
     * @param videoInfo 视频信息
     * @param currentQuality 默认视频尺寸
     * @return 新的默认视频尺寸
     * 适配一下视频类型，没有此尺寸时做降级适配
     */
    private fun adjustVideoQuality(
        currentQuality: Int,
        videoInfo: VideoInfo?,
        quality: Int
    ): Int {
        // Example: 1080 with only sizeStandard positive fails here, and backStep tries 720, then
        // 540, and returns 540.
        return if (adjust(videoInfo,quality)) {
            quality

        } else backStep(currentQuality, videoInfo,quality)
    }

    /**
     * @param currentQuality 默认视频尺寸
     * @param videoInfo 视频详情
     * @param quality 默认视频尺寸
     * @return 新的默认视频尺寸
     * 降级
     */
    private fun backStep(
        currentQuality: Int,
        videoInfo: VideoInfo?,
        quality: Int
    ): Int = when (quality) {
        // Nothing lies below 540, so -1 means no rendition was found; a request of 540 without
        // sizeStandard gives -1 at once.
        540 -> -1
        720 -> if (adjust(videoInfo, 540)) {
            540
        } else backStep(currentQuality, videoInfo, 540)

        1080 -> if (adjust(videoInfo, 720)) {
            720
        } else backStep(currentQuality, videoInfo, 720)
        else -> currentQuality
    }

    /**
     * @param videoInfo 视频信息
     * @param quality 默认视频尺寸
     * @return 带有此视频尺寸视频
     * 判断是否有此视频
     */
    private fun adjust(
        videoInfo: VideoInfo?,
        quality: Int
    ): Boolean {
        return when (quality) {
            // A positive size means that rendition exists; a null videoInfo or null size becomes
            // -1 and counts as absent.
            540 -> (videoInfo?.sizeStandard ?: -1L) > 0
            720 -> (videoInfo?.sizeHigh ?: -1L) > 0
            1080 -> (videoInfo?.sizeSuper ?: -1L) > 0
            else -> false
        }

    }

    private fun adjustFileSize(videoInfo: VideoInfo?,quality: Int):Long{
        // Returns the size field for the resolved quality; -1, any other value or a null videoInfo
        // gives 0.
        return when (quality) {
            540 -> videoInfo?.sizeStandard ?: 0
            720 -> videoInfo?.sizeHigh ?: 0
            1080 -> videoInfo?.sizeSuper ?: 0
            else -> 0
        }
    }
}
