/*
 * A single Room DAO that merges every table's DAO interface, so one instance serves course types,
 * courses, index rows, sections, paper records, marks, play records and events. Its own code adds
 * two course_index reads and a transactional insert. That insert unpacks a
 * CourseCourseIndexChapter into course, index and section rows and writes them through the
 * inherited methods, the course with the count and size of its finished sections (countFinished).
 */
package com.elrelio.logic.database_lib.coroutine

import androidx.room.Dao
import androidx.room.Query
import androidx.room.Transaction
import com.elrelio.logic.database_lib.CourseCourseIndexChapter
import com.elrelio.logic.database_lib.CourseIndexChapter
import com.elrelio.logic.database_lib.CourseIndexModel
import com.elrelio.logic.database_lib.CourseModel
import com.elrelio.logic.database_lib.RoomConstant
import com.elrelio.logic.database_lib.SectionModel

@Dao
abstract class CMbaDao:CourseTypeDao,CourseDao,CourseIndexDao,ChapterDao,PaperRecordDao,
    QuesMarkDao,PlayerRecordDao,MbaEventDao,AiEduPlayerRecordDao {
    @Query("SELECT * FROM course_index WHERE course_id=:courseId ORDER BY num")
    abstract fun queryCourseIndex(courseId:String): List<CourseIndexChapter>

    @Query("SELECT * FROM course_index WHERE course_id=:courseId ORDER BY num")
    abstract fun queryCourseIndexChapterByCourseId(courseId:String): List<CourseIndexChapter>

    /**
     * Runs in one transaction, so the course, its index rows and its sections are written all
     * together or not at all. Every insert it calls uses REPLACE, so running it again with the
     * same keys overwrites the stored rows. Nothing is written when courseModel is null, and only
     * the course is written when courseIndexList is null.
     */
    @Transaction
    open suspend fun insert(chapter: CourseCourseIndexChapter){
        chapter.courseModel?.let {course->
            this.insertCourse(countFinished(course))
            chapter.courseIndexList?.let { courseIndexChapterList->
                val indexList = ArrayList<CourseIndexModel>()
                val sectionList = ArrayList<SectionModel>()
                // Flattens the chapters into two batches. For example, two chapters with non-null
                // index models and 3 and 4 sections give 2 index rows and 7 section rows, each
                // written in one list call.
                courseIndexChapterList.forEach { courseIndexChapter->
                    courseIndexChapter.courseIndexModel?.let {
                        indexList.add(it)
                    }
                    courseIndexChapter.sectionList?.let {
                        sectionList.addAll(it)
                    }
                }
                this.insertCourseIndex(indexList)
                this.insertChapter(sectionList)
            }
        }
    }

    /**
     * 课程的已下载视频数与大小，取自其已完成（downloadState 4）的小节
     */
    open fun countFinished(course: CourseModel) = course.apply {
        querySectionByCourseId(id.toString()).filter { it.downloadState == RoomConstant.DOWNLOAD_STATE_COMPLETE }.let { done ->
            chapterCount = done.size
            sizeSum = done.sumOf { it.fileLength + it.subFileLength }
        }
    }
}
